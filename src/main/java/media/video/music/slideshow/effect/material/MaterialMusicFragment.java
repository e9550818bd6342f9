/*
 * Lists materials of type 7 read from local download storage, loading them once per view lifetime
 * when the fragment first becomes visible. setUserVisibleHint starts an AsyncTask that reads the
 * storage in the background, then puts the result into the adapter and shows or hides the no-data
 * layout. The loaded flag is cleared on attach and when the view is destroyed, so the next visible
 * hint loads again. Item clicks and bus messages are ignored.
 */
package media.video.music.slideshow.effect.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.MusicSettingAdapter;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;

public class MaterialMusicFragment extends Fragment implements 
AdapterView.OnItemClickListener, MessageListener
{
	private Context context;
	private Activity activity;
	private MusicSettingAdapter adapter;
	private LoadingDialog loadingDialog = null;
	private boolean loaded;
	private int type;
	private ListView listView;
	private RelativeLayout noDataLayout;
	List<Material> materials = new ArrayList<Material>();
	
	/**
	 * The type is kept in the arguments as well as the field, and onCreateView reads it again from
	 * the bundle.
	 */
	public static MaterialMusicFragment newInstance(Context context,int type) {
		LogUtil.info("MaterialMusicSettingFragment", type+"===>"+"initFragment");
		MaterialMusicFragment fragment = new MaterialMusicFragment();
		fragment.context = context;
		fragment.activity = (Activity) context;
		fragment.type = type;
		Bundle bundle = new Bundle();
		bundle.putInt("type", fragment.type);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		LogUtil.info("MaterialMusicSettingFragment", type+"===>"+"onAttach");
		this.activity = activity;
		this.context = this.activity;
		// Clearing the flag lets a fragment that is attached again load on its next visible hint.
		loaded = false;
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogUtil.info("MaterialMusicSettingFragment", type+"===>"+"onDestroy");
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		LogUtil.info("MaterialMusicSettingFragment", type+"===>"+"onDestroyView");
		// The view and adapter are gone, so the next view must be filled again on the next visible
		// hint.
		loaded = false;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		LogUtil.info("MaterialMusicSettingFragment", type+"===>"+"onDetach");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogUtil.info("MaterialMusicSettingFragment", type+"===>"+"onCreateView");
		// The context falls back first to the attached activity and then to the application, so
		// the adapter and dialog always get a non-null context.
		if (context == null)
		{
			context = getActivity();
		}
		if (context == null)
		{
			context = VideoEditorApplication.getInstance();
		}
		type = getArguments().getInt("type");
		View v = inflater.inflate(R.layout.fragment_material_setting, container, false);
		initViews(v);
		return v;
	}

	
	public void initViews(View v)
	{
		listView = (ListView) v.findViewById(media.video.music.slideshow.effect.R.id.listview_material_setting);
		// The adapter starts with the materials field, which is empty until the background load
		// finishes.
		adapter = new MusicSettingAdapter(context, materials);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		noDataLayout = (RelativeLayout) v.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material_setting);
		loadingDialog = LoadingDialog.showProgress(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		LogUtil.info("MaterialMusicSettingFragment", type+"===>"+"onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	
	// 当前fragment是否为显示的状态
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		LogUtil.info("MaterialMusicSettingFragment", type+"===>"+"setUserVisibleHint="+isVisibleToUser);
		// Setting loaded before starting the task keeps repeated visible hints from starting a
		// second load. Nothing loads while context is still null.
		if (isVisibleToUser && !loaded && context != null)
		{
			loaded = true;
			if (activity == null)
			{
				if (getActivity() == null)
					return;
				else
					activity = getActivity();
			}
			new AsyncTask<Void, Void, List<Material>>()
			{
				@Override
				protected List<Material> doInBackground(Void... params)
				{
					return loadInBackground(params);
				}

				@Override
				protected void onPostExecute(List<Material> result)
				{
					applyMaterials(result);
				}

				protected List<Material> loadInBackground(Void... params)
				{
					// This runs on the AsyncTask's background thread, so the storage read stays
					// off the main thread.
					return VideoEditorApplication.getInstance().getDownloadController().storage.getMaterialsByType(7);
				}

				protected void applyMaterials(List<Material> materials)
				{
					// The dialog is dismissed only when the context activity is not finishing.
					if (context != null && !((Activity)context).isFinishing()){
						if(loadingDialog!=null){
							if(loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
						}
					}
					// The field is replaced even when the result is null; a null result or a
					// missing adapter shows the "error" toast.
					MaterialMusicFragment.this.materials = materials;
					if (MaterialMusicFragment.this.materials != null && adapter != null)
					{
						adapter.setMaterials(MaterialMusicFragment.this.materials);
					}
					else
					{
						TimedToast.show("error", -1, 1);
					}
					// The no-data layout is visible whenever there is no adapter or it has no
					// rows, and hidden otherwise.
					if (adapter == null || (adapter != null && adapter.getCount() == 0))
					{
						noDataLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						noDataLayout.setVisibility(View.GONE);
					}
				}

			}.execute();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onMessage(BusMessage msg)
	{
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogUtil.info("MaterialMusicSettingFragment", "MaterialMusicSettingFragment"+type+"===>"+"onActivityResult: requestCode:"+requestCode+"  resultCode:"+resultCode);
	}
}
