/*
 * Builds a scrolling vertical list with one button per entry of DroidControll.keycodes; tapping a
 * button passes that entry's index to the activity's keyview.click and then dismisses keysdialog.
 * The context must be a DroidControll, because the click handler casts it.
 */
package controll.droid;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class KeyDialogView extends ScrollView {
	
	Context		con;
	
	LinearLayout lin;
	
	ArrayList<Button>	buttons = new ArrayList<Button>();
	
	public KeyDialogView(Context context,int w,int h) {
		super(context);
		
		con = context;
		
		lin = new LinearLayout(con);
		lin.setOrientation(LinearLayout.VERTICAL);
		// Padding is a tenth of w on every side; for example, w=600 gives 60 px.
		lin.setPadding((int)(w/10.0f), (int)(w/10.0f), (int)(w/10.0f), (int)(w/10.0f));
		LinearLayout.LayoutParams lin_param = new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		addView(lin,lin_param);
	}

	/*load all the buttons at once when it's called*/
	public void load(){
		// Clearing first lets load run again without duplicating buttons.
		lin.removeAllViews();
		buttons.clear();
		
		for(int i=0;i<DroidControll.keycodes.length;i++){
			addbutton(DroidControll.keycodes[i],i);
		}
	}
	
	private void addbutton(final String key,final int i) {
		Button bt = new Button(con);
		bt.setText(key);
		
	    // The captured index i, not the label text, is what click receives and stores.
	    bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((DroidControll)con).keyview.click(i);
				((DroidControll)con).keysdialog.dismiss();
			}
		});
	    
		LinearLayout.LayoutParams add_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    lin.addView(bt,add_param);
	}

}
