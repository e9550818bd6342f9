/*
 * Opens a link in the Play Store app, resolving redirects first when needed. onCreate checks
 * connectivity and the OriginalUrl extra, and opens a store URL at once. Any other URL loads in a
 * hidden WebView whose client inspects each page start: the first store URL seen is opened and the
 * activity finishes, while a load error hands the original URL to any VIEW handler instead.
 * Meanwhile a dialog with a pulsing icon is shown, and dismissing it also finishes the activity.
 */
package media.video.music.slideshow.effect.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import media.video.music.slideshow.effect.R;

/**
 * Follows a URL's redirects in a hidden WebView until a Play Store URL is reached,
 * then opens it in the store.
 */
public class MarketUrlRedirectActivity
  extends FragmentActivity
{
  private String originalUrl;
  private WebView webView;
  private WebViewClient webViewClient = new WebViewClient()
  {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      Log.v("MarketUrlRedirect", "onPageStarted, url=" + url);
      if ((!TextUtils.isEmpty(url)) && (MarketUrlRedirectActivity.this.isMarketUrl(url)))
      {
        MarketUrlRedirectActivity.this.openMarketUrl(url);
        view.stopLoading();
        MarketUrlRedirectActivity.this.finish();
      }
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      Log.v("MarketUrlRedirect", "Error when load " + failingUrl + ", " + description + ", errorCode=" + errorCode);
      // Fallback: the unresolved original URL goes to whatever app handles VIEW, such as a
      // browser; 268435456 is FLAG_ACTIVITY_NEW_TASK.
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(MarketUrlRedirectActivity.this.originalUrl));
      intent.addFlags(268435456);
      try
      {
        MarketUrlRedirectActivity.this.startActivity(intent);
      }
      catch (ActivityNotFoundException exception)
      {
        Log.v("MarketUrlRedirect", "Exception when open url", exception);
      }
      view.stopLoading();
      MarketUrlRedirectActivity.this.finish();
    }
  };
  
  private boolean isMarketUrl(String url)
  {
    return (url.startsWith("market://details")) || (url.startsWith("https://play.google.com")) || (url.startsWith("http://play.google.com"));
  }
  
  private static boolean isNetworkAvailable(Context context)
  {
    boolean available = false;
    // The result is false when there is no connectivity service or no active network;
    // "connectivity" is Context.CONNECTIVITY_SERVICE.
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
    if (connectivityManager != null)
    {
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      available = (networkInfo != null) && (networkInfo.isAvailable());
    }
    return available;
  }
  
  private static boolean isPackageInstalled(Context context, String packageName)
  {
    boolean installed = false;
    PackageManager packageManager = context.getApplicationContext().getPackageManager();
    try
    {
      // getPackageInfo throws NameNotFoundException for an absent package, so reaching the next
      // line means it is installed.
      packageManager.getPackageInfo(packageName, 0);
      installed = true;
    }
    catch (PackageManager.NameNotFoundException exception) {}
    return installed;
  }
  
  private void openMarketUrl(String url)
  {
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
    intent.addFlags(268435456);
    // com.android.vending is the Play Store package; pinning the intent to it stops other apps
    // from claiming the link.
    if (isPackageInstalled(this, "com.android.vending"))
    {
      intent.setPackage("com.android.vending");
      try
      {
        startActivity(intent);
      }
      catch (ActivityNotFoundException exception)
      {
        Log.e("MarketUrlRedirect", "Exception when open url with Global", exception);
        try
        {
          // The retry sends the identical intent, package included.
          startActivity(intent);
        }
        catch (ActivityNotFoundException retryException)
        {
          Log.e("MarketUrlRedirect", "Exception when open url", retryException);
        }
      }
    }
    else
    {
      try
      {
        startActivity(intent);
      }
      catch (ActivityNotFoundException exception)
      {
        Log.e("MarketUrlRedirect", "Exception when open url", exception);
      }
    }
  }
  
  @Override
  @SuppressLint({"SetJavaScriptEnabled"})
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Nothing can load offline, so a short toast (0 is LENGTH_SHORT) is shown and the activity
    // closes.
    if (!isNetworkAvailable(this))
    {
      Toast.makeText(this, getString(R.string.network_connect_error), 0).show();
      finish();
      return;
    }
    this.originalUrl = getIntent().getStringExtra("OriginalUrl");
    if (TextUtils.isEmpty(this.originalUrl))
    {
      finish();
      return;
    }
    // A URL that is already a store link skips the WebView entirely.
    if (isMarketUrl(this.originalUrl))
    {
      openMarketUrl(this.originalUrl);
      finish();
      return;
    }
    this.webView = new WebView(this);
    // 8 is View.GONE: the WebView only follows redirects and is never shown, so the dialog below
    // is what the user sees.
    this.webView.setVisibility(8);
    setContentView(this.webView);
    // Redirects performed by page scripts can only run with JavaScript enabled.
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setSavePassword(false);
    this.webView.setWebViewClient(this.webViewClient);
    this.webView.loadUrl(this.originalUrl);
    RedirectingDialogFragment.newInstance().show(getSupportFragmentManager(), "UrlRedirectingDialogFragment");
  }
  
  @Override
  protected void onDestroy()
  {
    // The WebView is null when onCreate returned early, so this guard skips destroying one that
    // was never created.
    if (this.webView != null)
    {
      this.webView.destroy();
      this.webView = null;
    }
    super.onDestroy();
  }
  
  public static class RedirectingDialogFragment
    extends DialogFragment
  {
    private View iconView;
    
    public static RedirectingDialogFragment newInstance()
    {
      RedirectingDialogFragment fragment = new RedirectingDialogFragment();
      fragment.setArguments(new Bundle());
      return fragment;
    }
    
    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
      // Dismissing the dialog, for example with back, ends the redirect by finishing the host;
      // getActivity is null once the fragment is detached.
      super.onDismiss(dialogInterface);
      FragmentActivity activity = getActivity();
      if (activity != null) {
        activity.finish();
      }
    }
    
    @Override
    public void onStart()
    {
      super.onStart();
      Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.breath);
      // 2 is Animation.REVERSE and -1 is INFINITE, so the breath animation pulses back and forth
      // until onStop clears it.
      animation.setRepeatMode(2);
      animation.setRepeatCount(-1);
      this.iconView.startAnimation(animation);
    }
    
    @Override
    public void onStop()
    {
      this.iconView.clearAnimation();
      super.onStop();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_market_url_redirect, null);
      // onCreateDialog runs before onStart, so iconView is already set when the animation is
      // started on it.
      this.iconView = view.findViewById(R.id.iv_icon);
      return new AlertDialog.Builder(getActivity()).setView(view).create();
    }
  }
}
