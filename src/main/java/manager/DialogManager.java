/*
 * Builds and shows a test dialog with a list, a title, problem text and a finish button. The
 * setters store the title, problem, adapter and width, and showTest reads them when it inflates
 * the layout, so they must be called before showTest. The finish button first notifies the
 * DialogListener and then dismisses the dialog through hide.
 */
package manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.freemove.R;

import comm.CommHelper;

public class DialogManager {

	private DialogListener listener;
	private BaseAdapter adapter;
	private Context context;
	private Dialog dialog;
	private String title;
	private String problom;
	/**
	 * Zero, the default, means showTest sizes the window to the display width minus 70 pixels.
	 */
	private int width;
	private int height;
	public DialogManager(Dialog dialog, Context context, DialogListener listener) {
		this.dialog = dialog;
		this.context = context;
		this.listener = listener;
	}
	
	public void showTest() {//alert the dialog as Test
		
		// Android requires window features to be requested before setContentView, so this call
		// must come first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
		ListView lv_test = (ListView)view.findViewById(R.id.lv_test);
		View header = LayoutInflater.from(context).inflate(R.layout.test_header, null);
		 // The header is added before setAdapter, which older ListView versions require.
		 lv_test.addHeaderView(header);
		 if(adapter != null) {
		 	lv_test.setAdapter(adapter);
		 }
		 TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		 TextView tv_problem = (TextView) view.findViewById(R.id.tv_problem);
		 final Button bt_finish = (Button) view.findViewById(R.id.bt_finish);
		 // A gender value of "M" gives the blue background, and any other value gives red.
		 bt_finish.setBackgroundResource(CommHelper.getGender(context).equals("M")?R.drawable.bg_bt_blue:R.drawable.bg_bt_red);
		 if(title != null) {
			 tv_title.setText(title);
		 }
		 if(problom != null) {
			 tv_problem.setText(problom);
		 }
		 bt_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.finish();
				// The listener runs before the dismissal, so it still sees the dialog showing.
				hide();
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
		
		// The context must be an Activity, or this cast throws ClassCastException.
		WindowManager wm =((Activity)context).getWindowManager();     
        Display d = wm.getDefaultDisplay();           
        // The layout params are changed after show() so that they apply to the window as it is
        // shown.
        WindowManager.LayoutParams lp =dialog.getWindow().getAttributes();
        if(width == 0) {
        	// For example, a display 1080 pixels wide gives a dialog 1010 pixels wide.
        	lp.width = d.getWidth()-70;          
        }
        else{
        	lp.width = width ;
        }
        dialog.getWindow().setAttributes(lp);    
	}
	
	public void setTitle(String title) {//set the dialog title
		this.title = title;
	}
	
	public void setProblem(String problom) {//set the dialog problem
		this.problom = problom;
	}
	
	public void setListAdapter(BaseAdapter adapter) {//set the adapter
		this.adapter = adapter;
	}

	public void hide() { 
        // Does nothing when there is no dialog or it is already dismissed, so calling it again has
        // no effect.
        if(dialog != null && dialog.isShowing()) {
        	dialog.dismiss();
        }
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
    public static interface DialogListener {//dialog interface implement 
		void finish();
    }


}
