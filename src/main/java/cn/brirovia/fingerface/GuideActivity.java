package cn.brirovia.fingerface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Shown once before the first edit: the guide picture, and a button that goes on to the editor.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.yindao_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, EditActivity.class));
				// Finishing takes the guide off the back stack, so Back from the editor does not
				// return to it.
				finish();
			}
		});
	}
}
