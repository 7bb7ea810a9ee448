/*
 * Builds and shows two modal loading dialogs, each an AlertDialog whose window content is replaced
 * with a custom layout after show. Neither closes on outside touches, and only the second blocks
 * the back key.
 */
package com.zenroria.framework.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zenroria.newagency.activity.R;

public class SystemDialog {
	
	public static AlertDialog initDownloadProcessBar(Activity activity){
		AlertDialog dlg = new AlertDialog.Builder(activity).create();
		try{
			dlg.setCanceledOnTouchOutside(false);
			dlg.setInverseBackgroundForced(true);
			// Showing first lets the dialog build its default content, which setContentView then
			// replaces.
			dlg.show();
			dlg.getWindow().setContentView(R.layout.loadding_dialog);
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					switch(keyCode){
						default:
							break;
					}
					// Returning false leaves every key to default handling, so back still cancels
					// this dialog.
					return false;
				}
				
			});
		}catch(Exception e){
		}
		return dlg;
	}
	
	public static AlertDialog downloadProcessBar(Activity activity){
		AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch(keyCode){
					// Consuming back stops it from cancelling the dialog, so code must dismiss it.
					case KeyEvent.KEYCODE_BACK:return true;
					default:
						break;
				}
				return false;
			}
			
		});
		dlg.show();
		dlg.getWindow().setContentView(R.layout.update_loading_style);
		return dlg;
	}

}
