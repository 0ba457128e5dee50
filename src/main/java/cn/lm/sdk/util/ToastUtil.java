/*
 * Shows a short-lived bold black message on a transparent background. Three overloads take a text,
 * a string resource id, or a text plus duration. Each overload builds a Toast and styles it only
 * when the platform supplies its default view. Otherwise it shows a fresh unstyled toast with the
 * same message.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
	public static void ToastMessage(Context cont, String msg) {
		Toast toast = Toast.makeText(cont, msg, Toast.LENGTH_SHORT);
		// getView can return null on newer Android versions, so that case falls through to the
		// plain toast below.
		View view = toast.getView();
		if(view != null){
			// "#00000000" has zero alpha, so the toast's background becomes fully transparent.
			view.setBackgroundColor(Color.parseColor("#00000000"));
			// Finds the platform's own TextView by its "android" package id named "message".
			TextView toastMessage = (TextView) toast.getView().findViewById(cont.getResources().getIdentifier("message", "id", "android"));
			toastMessage.setTextColor(Color.BLACK);
			toastMessage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			toastMessage.getPaint().setFakeBoldText(true);
			toast.show();
		}else{
			Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Here msg is a string resource id that Toast resolves itself, not a number to display.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast toast = Toast.makeText(cont, msg, Toast.LENGTH_SHORT);
		View view = toast.getView();
		if(view != null){
			view.setBackgroundColor(Color.parseColor("#00000000"));
			TextView toastMessage = (TextView) toast.getView().findViewById(cont.getResources().getIdentifier("message", "id", "android"));
			toastMessage.setTextColor(Color.BLACK);
			toastMessage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			toastMessage.getPaint().setFakeBoldText(true);
			toast.show();
		}else{
			Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
		}		
	}

	/**
	 * LengthShort is passed straight to Toast as the duration, such as Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void ToastMessage(Context cont, String msg, int LengthShort) {
		Toast toast = Toast.makeText(cont, msg, LengthShort);
		View view = toast.getView();
		if(view != null){
			view.setBackgroundColor(Color.parseColor("#00000000"));
			TextView toastMessage = (TextView) toast.getView().findViewById(cont.getResources().getIdentifier("message", "id", "android"));
			toastMessage.setTextColor(Color.BLACK);
			toastMessage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			toastMessage.getPaint().setFakeBoldText(true);
			toast.show();
		}else{
			Toast.makeText(cont, msg, LengthShort).show();
		}
	}
}
