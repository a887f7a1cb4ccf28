package bravetor.videopopupplayer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import bravetor.videopopupplayer.R;
import bravetor.videopopupplayer.adapter.AppLIstAdapterSplash;
import bravetor.videopopupplayer.parser.Utils;

/**
 * Asks whether to leave the app and shows the exit list of promoted apps. Yes returns RESULT_OK
 * to the launcher screen, which then closes; No or Back returns without it.
 */
public class ExitActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);

		RecyclerView exitRecyclerView = (RecyclerView) findViewById(R.id.rv_exit_apps);
		// Three apps per row.
		exitRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		// Utils.exitAppLists is shown as it is when this screen opens; an empty list shows no
		// apps.
		exitRecyclerView.setAdapter(new AppLIstAdapterSplash(this, Utils.exitAppLists));

		findViewById(R.id.btn_exit_yes).setOnClickListener(this);
		findViewById(R.id.btn_exit_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_exit_yes) {
			// Only Yes sets RESULT_OK; No and Back leave the default RESULT_CANCELED.
			setResult(RESULT_OK);
		}
		finish();
	}
}
