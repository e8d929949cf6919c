// Stand-in for the Facebook SDK 3.x widget com.facebook.widget.LoginButton (a plain stand-in, not
// the real library). A plain Button for layouts; clicking it signs nobody in (a test opens a
// session with Session.openForTest instead).
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.List;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignored here; the SDK asks for these permissions at login.
	 */
	public void setReadPermissions(List<String> permissions) {
	}
}
