package bravetor.videopopupplayer.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bravetor.videopopupplayer.R;
import bravetor.videopopupplayer.parser.AppList;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Shows promoted apps (icon and name); a tap opens the app's link.
 */
public class AppLIstAdapterSplash extends RecyclerView.Adapter<AppLIstAdapterSplash.AppViewHolder> {

	private final Context context;
	/**
	 * The caller's list itself is held, so changes to it show only after a notify call.
	 */
	private final ArrayList<AppList> appLists;

	public AppLIstAdapterSplash(Context context, ArrayList<AppList> appLists) {
		this.context = context;
		this.appLists = appLists;
	}

	@Override
	public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView adds the row itself; the parent only
		// supplies the layout params.
		View view = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
		return new AppViewHolder(view);
	}

	@Override
	public void onBindViewHolder(AppViewHolder holder, int position) {
		// Final so the click listener can read it.
		final AppList app = appLists.get(position);
		holder.tvAppName.setText(app.getAppName());
		// The launcher icon shows while the icon loads.
		Glide.with(context).load(app.getAppIcon()).placeholder(R.mipmap.ic_launcher).into(holder.ivAppIcon);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A link that no installed app can open gives a toast instead of a crash.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAppLink())));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return appLists.size();
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class AppViewHolder extends RecyclerView.ViewHolder {

		final ImageView ivAppIcon;
		final TextView tvAppName;

		AppViewHolder(View itemView) {
			super(itemView);
			ivAppIcon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
			tvAppName = (TextView) itemView.findViewById(R.id.tv_app_name);
		}
	}
}
