package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;

/**
 * MessageBox Dialog window with  OK button.
 *
 * @deprecated Do not use it for future development. Kept for existing code.
 */
@Deprecated
public class MessageBoxDialog extends Dialog {
	private String title;
	private int result = -1;

	private Button btnOk;
	private final TextView message ;

	public MessageBoxDialog(final Activity context) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.messagebox_dialog);
		
		setCancelable(true);
		setMessageBoxTitle(getContext().getString(R.string.messagebox_title));
		setFeatureDrawableResource(
				Window.FEATURE_LEFT_ICON, 
				R.drawable.icon);
		
		btnOk = (Button) findViewById(R.id.btnMsgBoxOk);
		setOkButton();
		
		message = (TextView)findViewById(R.id.txtMsgboxText);
	}

	private void setOkButton() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				result = 0;
				cancel();
			}
		});
	}

	public void setOkButtonListener(View.OnClickListener listener) {
		btnOk.setOnClickListener(listener);
	}
	
	public int getResult() {
		return result;
	}
	
	public void setMessage(String message)
	{
		this.message.setText(message);
	}
	
	public void setMessageBoxTitle(String title) {
		setTitle(title);
		this.title = title;
	}
	
	public void setIcon(int iconResourceId) {
		setFeatureDrawableResource(
				Window.FEATURE_LEFT_ICON, 
				iconResourceId);
	}
	
	public String getTitle() {
		return title;
	}

}
