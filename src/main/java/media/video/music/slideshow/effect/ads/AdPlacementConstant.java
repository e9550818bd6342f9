package media.video.music.slideshow.effect.ads;

/**
 * 广告类型
 */
public class AdPlacementConstant {

    /**
     * 主页面素材广告
     */
    public static final int PLACEMNET_CLICK_MAINPAGE = 1;
    /**
     * 分享界面广告
     */
    public static final int PLACEMNET_CLICK_SHAREPAGE = 2;
    /**
     * 素材详情页面 下载
     */
    public static final int PLACEMNET_CLICK_MATERIALDETAILPAGE = 3;
    /**
     * 选择页面广告
     */
    public static final int PLACEMNET_CLICK_CHOOSER_PAGE = 4;
    /**
     * 编辑界面广告
     */
    public static final int PLACEMNET_CLICK_MAIN_EDITOR_PAGE = 5;
    /**
     * app墙广告
     */
    public static final int PLACEMNET_CLICK_APPWALL = 6;

    /**
     * 当前广告位置1:主页面  2：分享页面  3：素材详情页  4：选择页页面
     */
    public static int placement = 1;
}
