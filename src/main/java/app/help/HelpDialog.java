/*
 * Shows a centered help dialog with a pager of bundled help pictures, a horizontal list of the
 * same items and a remote help image. onCreate builds the views and feeds one HelpItem list to
 * both adapters. List clicks move the pager through onItemClick, and HelpPageChangeListener moves
 * the list selection back. A connectivity receiver starts the remote load. When it fails,
 * ReloadHandler retries from a second address with message 2, and a second failure posts message 1
 * through HelpImageFallbackListener to show the list and pager. dismiss unregisters the receiver
 * and drops the handler.
 */
package app.help;

import adapter.HelpListAdapter;
import adapter.HelpPagerAdapter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import belbenor.cutout.photoeditor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import config.ServerConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import model.HelpItem;

import com.bumptech.glide.load.engine.GlideException;

import util.AppUtils;

public final class HelpDialog extends Dialog implements HelpListAdapter.Listener {

    /**
     * A raw list of HelpItem, one per entry in helpImageIds. The pager adapter receives this list,
     * and the list adapter gets a copy of its contents.
     */
    public ArrayList helpItems = new ArrayList();
    public LayoutInflater inflater;
    public Context context;
    public View contentView;

    public RecyclerView helpRecycler;
    public ViewPager viewPager;
    public AppCompatImageView helpImage;
    /**
     * Set to null in dismiss; the load-failure callbacks check for null before posting, so late
     * failures schedule nothing.
     */
    public ReloadHandler handler;
    public HelpListAdapter adapter;
    /**
     * Read from a string resource in onCreate and appended to both the first and the retry
     * address.
     */
    public String helpUri;
    /**
     * Written only when the first load fails; message 2 reads it to build the retry request.
     */
    public String imageUrl;
    public RequestOptions requestOptions;

    /**
     * Three ids give three HelpItems, so the pager and the list each have three entries, numbered
     * 0 to 2.
     */
    public int[] helpImageIds = new int[]{R.drawable.cutout_help_1, R.drawable.cutout_help_2,
            R.drawable.cutout_help_3};

    public HelpDialog(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = inflater.inflate(R.layout.dialog_help, null);

        // requestWindowFeature must come before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is 85% of the screen width; for example, 1080 px gives (int) 918.0 = 918 px.
        layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);
        this.setCanceledOnTouchOutside(true);
        // A transparent window background means only the inflated layout's own drawing is visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        helpRecycler = contentView.findViewById(R.id.cutout_help_recycler);
        viewPager = contentView.findViewById(R.id.cutout_help_view_pager);
        helpImage = contentView.findViewById(R.id.iv_help);
        // The same rounded-corner transform is used for the first load and the retry, through
        // requestOptions.
        int radius = context.getResources().getDimensionPixelOffset(R.dimen.cutout2_help_radius);
        RoundedCorners transformation = new RoundedCorners(radius);
        requestOptions = new RequestOptions()
                .transform(transformation);

        handler = new ReloadHandler(HelpDialog.this);

        helpUri = getContext().getString(R.string.ai_help_uri);
        for (int i = 0; i < helpImageIds.length; i++) {
            HelpItem item = new HelpItem(0, helpImageIds[i]);
            helpItems.add(item);
        }

        HelpPagerAdapter pagerAdapter = new HelpPagerAdapter(getContext(), helpItems);
        viewPager.setAdapter(pagerAdapter);

        LinearLayoutManager layout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        helpRecycler.setLayoutManager(layout);
        this.adapter = new HelpListAdapter(context);
        helpRecycler.setAdapter(this.adapter);
        if (helpItems != null) {
            // Clearing and then adding fills the list adapter's own items list, so the adapter
            // does not share helpItems itself.
            this.adapter.items.clear();
            this.adapter.items.addAll(helpItems);
            this.adapter.notifyDataSetChanged();
        }
        // Setting this makes list clicks call onItemClick; the pager listener then updates the
        // list's selection, so both views stay in step.
        this.adapter.listener = this;
        viewPager.addOnPageChangeListener(new HelpPageChangeListener(this));
        // The remote image is loaded only from this receiver, so nothing is fetched until a
        // connectivity broadcast arrives.
        if (context != null) {
            networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, filter);
        }
    }

    public NetworkReceiver networkReceiver;
    /**
     * Starts as true and is overwritten by each connectivity broadcast.
     */
    public boolean networkAvailable = true;

    public final class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    networkAvailable = AppUtils.isNetworkAvailable(context);
                    Log.e("HelpDialog", "onReceive =" + networkAvailable);
                    // When offline, the dialog shows the list and pager and a toast, and skips the
                    // remote load.
                    if (!networkAvailable) {
                        helpRecycler.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        Toast.makeText(HelpDialog.this.context, "Please check if the network is available!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String url = "https://mirror-a.example/assets/" + helpUri;
                    // The first request uses the rounded-corner options, with the first bundled
                    // picture as its placeholder.
                    BaseRequestOptions<?> request = ((RequestBuilder<Drawable>) Glide.with(HelpDialog.this.context)
                            .load(ServerConfig.url(url))
                            .apply(requestOptions))
                            .placeholder(R.drawable.cutout_help_1);

                    Context dialogContext = HelpDialog.this.getContext();
					PackageManager packageManager = dialogContext.getPackageManager();
					// The app's version name becomes the cache key. It falls back to an empty
					// string if the package lookup fails.
					String versionName = null; {
						try {
							PackageInfo packageInfo = packageManager.getPackageInfo(
								dialogContext.getPackageName(), 0);
							 versionName = packageInfo.versionName;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							versionName = "";
						}
					}
                    // A signature built from the version name keeps Glide's cache entries separate
                    // per app version, so the same address is fetched again after an update.
                    ObjectKey key = new ObjectKey(versionName);

                    RequestBuilder<Drawable> targetRequest = ((RequestBuilder<Drawable>) request
                            .signature(key))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                    // Returning false lets Glide put the resource into the target
                                    // itself.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Retry from the fallback address when the first load fails
                                    if (handler != null) {
                                        // The address is stored on the dialog because the handler
                                        // builds the retry from this field.
                                        imageUrl = "https://mirror-b.example/assets/" + helpUri;
                                        // Removing any pending message 2 first means failures
                                        // within the 10 ms delay schedule only one retry.
                                        handler.removeMessages(2);
                                        handler.sendEmptyMessageDelayed(2, 10);
                                    }
                                    return false;
                                }
                            });
                    // Loading into helpImage replaces any earlier request for that view, so
                    // repeated broadcasts do not stack loads.
                    targetRequest.into(helpImage);
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // List positions match pager pages because both adapters were filled from the same items
        // in the same order.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null check stops a second dismiss from unregistering again, which would throw
        // IllegalArgumentException.
        if (networkReceiver != null && context != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        if (handler != null) {
            // Passing null removes every pending message, including queued retries and the message
            // that shows the list.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Holds the dialog through a WeakReference and runs on the main looper, so the view updates
     * run on the UI thread.
     */
    public static final class ReloadHandler extends Handler {

        public final WeakReference<HelpDialog> weakReference;

        public ReloadHandler(HelpDialog dialog) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            HelpDialog dialog = weakReference.get();
            // If the dialog has already been collected, queued messages do nothing.
            if (null == dialog) {
                return;
            }
            switch (msg.what) {
                // Message 1 shows the list and pager after the retry has failed.
                case 1:
                    dialog.helpRecycler.setVisibility(View.VISIBLE);
                    dialog.viewPager.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Without a recorded fallback address there is nothing to retry.
                    if (!TextUtils.isEmpty(dialog.imageUrl)) {
                        String imageUrl = dialog.imageUrl;
						RequestBuilder<Drawable> request;
                        // A failure of this retry goes to HelpImageFallbackListener, which posts
                        // message 1 rather than trying again.
                        request = Glide.with(dialog.context)
                                .load(ServerConfig.url(imageUrl))
                                .placeholder(R.drawable.cutout_help_1);
                        (request)
                                .apply(dialog.requestOptions)
                                .listener(new HelpImageFallbackListener(dialog))
                                .into(dialog.helpImage);
                    }
                default:
                    break;
            }
        }

    }

}
