/*
 * Base dialog that builds its content from a subclass, stretches the window to the full display
 * width, dims what lies behind it, and sets gravity and window animation from an animation type.
 * The base constructor calls createContentView through init, so a subclass's content exists before
 * its own constructor body runs. Any subclass field assigned there must have no initializer, or
 * the initializer overwrites it. setAnimType can swap the animation later, and each choice also
 * moves the window to the top, bottom or center.
 */
package com.dd.engine.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dd.engine.R;

/**
 * dialog基类,可自定义继承
 */
public abstract class BaseAnimDialog extends Dialog {

	//动画类型
	public enum AnimType {
		LEFT_ENTER_LEFT_EXIT, BOTTOM_ENTER_BOTTOM_EXIT, TOP_ENTER_TOP_EXIT, BOTTOM_ENTER_LEFT_EXIT, DEFAULT
	}

	/**
	 * Static because it is passed to the superclass constructor call, where instance fields cannot
	 * yet be read.
	 */
	private static int defaultStyle = R.style.DialogStyleAnim;
	private AnimType animType = AnimType.BOTTOM_ENTER_LEFT_EXIT; //底部滑入，左侧滑出

	private float dimAmount = 0.6f;

	private float scale = 1f;
	private float alpha = 1f;
	private boolean initialized = false;


	private Context context;

	/**
	 * 初始化Dialog
	 */
	public BaseAnimDialog(Context context) {
		super(context, defaultStyle);
		this.context = context;

		init(context);

	}


	public void init(Context context) {

		//设置内容
		View view = createContentView();
		// With no content view, the window keeps the style's defaults: no width, gravity,
		// animation or cancel settings are applied.
		if (view != null) {

			//设置内容布局
			setContentView(view);

			Window win = getWindow();

			//设置宽度
			applyWindowParams(win, this.context);

			// set window gravity
			setWindowGravity(win, Gravity.BOTTOM);

			// set window animations
			setWindowAnimation(win, getAnimStyle(animType));

			setCancelable(false);
			setCanceledOnTouchOutside(false);

		}


	}

	private void applyWindowParams(Window win, Context context) {
		// set dialog width
		WindowManager.LayoutParams params = win.getAttributes();
		params.width = getDisplayMetrics(context).widthPixels;
		params.alpha = this.alpha;
		params.dimAmount = this.dimAmount;
		win.setAttributes(params);
	}

	//设置对话框位置
	private void setWindowGravity(Window win, int gravity) {
		win.setGravity(gravity);
	}

	//设置动画相应的style
	private void setWindowAnimation(Window win, int animStyle) {
		win.setWindowAnimations(animStyle); // set window animations
	}

	public void setAnimType(AnimType type) {
		animType = type;
		// Getting the style again also resets the gravity, since getAnimStyle sets it for each
		// type.
		setWindowAnimation(getWindow(), getAnimStyle(animType));
	}


	//获取动画style
	private int getAnimStyle(AnimType type) {

		// Besides picking the style, each branch sets the window gravity: top for
		// TOP_ENTER_TOP_EXIT, center for DEFAULT and bottom for the rest. In init this replaces
		// the BOTTOM gravity set just before.
		int style;
		if (type == AnimType.LEFT_ENTER_LEFT_EXIT) {
			setWindowGravity(getWindow(), Gravity.BOTTOM);
			style = R.style.DialogLeftWindowAnim;
		} else if (type == AnimType.BOTTOM_ENTER_BOTTOM_EXIT) {
			setWindowGravity(getWindow(), Gravity.BOTTOM);
			style = R.style.DialogBottomWindowAnim;
		} else if (type == AnimType.TOP_ENTER_TOP_EXIT) {
			setWindowGravity(getWindow(), Gravity.TOP);
			style = R.style.DialogTopWindowAnim;
		} else if (type == AnimType.BOTTOM_ENTER_LEFT_EXIT) {
			setWindowGravity(getWindow(), Gravity.BOTTOM);
			style = R.style.DialogBottomLeftWindowAnim;
		} else {
			setWindowGravity(getWindow(), Gravity.CENTER);
			style = android.R.style.Animation_Dialog;
		}
		return style;
	}

	//创建内容区
	public abstract View createContentView();

	//获取屏幕宽高
	public static DisplayMetrics getDisplayMetrics(Context context) {
		Resources res;
		if (context != null) {
			res = context.getResources();
		} else {
			res = Resources.getSystem();
		}
		return res.getDisplayMetrics();
	}

	/**
	 * The constructor's context must be an Activity, or this cast throws ClassCastException;
	 * subclasses inflate their layouts from it.
	 */
	public Activity getActivity(){
		return (Activity)context;
	}

}
