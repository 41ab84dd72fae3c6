/*
 * Runs the swipeable welcome screen shown inside Start_Activity. Two ViewFlippers advance together
 * on a horizontal fling, detected by one GestureDetector that every flipper and scroll view feeds.
 * Five dot views track the page through dot_count, which wraps from 4 to 0 and back. A 40-pixel
 * panning animation is attached to the splash image at the current index. The sign-up and login
 * buttons hide the title texts, dots and second flipper, register this fragment with the activity
 * and request view 1 or 2, and building the view also resets the service_check preference to
 * false.
 */
package com.telridex;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

/**
 * The extra constructor only sets startactivity, and onCreateView reassigns it from getActivity(),
 * since fragments re-created by the framework use the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class MainActivity extends Fragment {
	/**
	 * Minimum horizontal travel, in pixels, between the down and up events of a fling, because
	 * MotionEvent.getX reports pixels.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * Minimum horizontal fling speed in pixels per second. For example, a fling from x=400 to
	 * x=250 at velocityX=-900 travels 150, which is over 120, at a speed of 900, which is over
	 * 200, so it counts as right to left.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector detector;
	/**
	 * Static and reassigned on every onCreateView, and SwipeGestureDetector loads its animations
	 * with it.
	 */
	public static Context mContext;
	ViewFlipper mViewFlipper,View_flipper_2;
	Button  login , signup;
	ImageView splash_images[] = new ImageView[5];
	ImageView fb_share;
	HorizontalScrollView h_sv[] = new HorizontalScrollView[5];
	/**
	 * Holds this fragment so the anonymous click listeners can hand it to
	 * startactivity.main_activity, because inside them this means the listener.
	 */
	MainActivity spl;
	View dot[] = new View[5];
	TranslateAnimation animation;
	/**
	 * Index, 0 to 4, of the enlarged dot and the animated image, kept in range by next_int and
	 * prev_int.
	 */
	public int dot_count = 0;
	int image_int = 10;
	TextView neteasy_n,neteasy_et,neteasy_E,neteasy_asy;
	Start_Activity startactivity;
	String email;
    public MainActivity(){
	}
    public MainActivity(Start_Activity activity){
    	startactivity = activity;
	}
    
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.activity_main,container,false);
		startactivity = (Start_Activity) getActivity();
		mContext = getActivity().getApplicationContext();
		spl = this;
		// service_check is written as false every time the view is built.
		final SharedPreferences service_check = getActivity().getSharedPreferences("service_check", Context.MODE_PRIVATE);
		SharedPreferences.Editor serviceEditor = service_check.edit();
		serviceEditor.putBoolean("service_check", false);
		serviceEditor.commit();
		fb_share = (ImageView)rootView.findViewById(R.id.share_main_facebook);
		fb_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Plain ACTION_SEND through a chooser, so any app that accepts text can receive
				// it, not one fixed app.
				Intent textShareIntent = new Intent(Intent.ACTION_SEND);

		        textShareIntent.putExtra(Intent.EXTRA_TEXT,
		                "Try out this awesome professional networking App");

		        textShareIntent.setType("text/plain");
		        startActivity(Intent.createChooser(textShareIntent, "Share Info using..."));   
			}
		});
		
		signup = (Button)rootView.findViewById(R.id.join_button_splash);
		login = (Button)rootView.findViewById(R.id.signin_button_splash);
		
		//Implementation of views through IDs
		splash_images[0] = (ImageView)rootView.findViewById(R.id.splash_image_1);
		splash_images[1] = (ImageView)rootView.findViewById(R.id.splash_image_2);
		splash_images[2] = (ImageView)rootView.findViewById(R.id.splash_image_3);
		splash_images[3] = (ImageView)rootView.findViewById(R.id.splash_image_4);
		splash_images[4] = (ImageView)rootView.findViewById(R.id.splash_image_5);
		h_sv[0] = (HorizontalScrollView)rootView.findViewById(R.id.h_s_v_i1);
		h_sv[1] = (HorizontalScrollView)rootView.findViewById(R.id.h_s_v_i2);
		h_sv[2] = (HorizontalScrollView)rootView.findViewById(R.id.h_s_v_i3);
		h_sv[3] = (HorizontalScrollView)rootView.findViewById(R.id.h_s_v_i4);
		h_sv[4] = (HorizontalScrollView)rootView.findViewById(R.id.h_s_v_i5);
		mViewFlipper = (ViewFlipper)rootView.findViewById(R.id.view_flipper);
		View_flipper_2 = (ViewFlipper)rootView.findViewById(R.id.view_flipper_2);   
		neteasy_n = (TextView)rootView.findViewById(R.id.neteasy_n);
		Typeface type = Typeface.createFromAsset(mContext.getAssets(),"fonts/brushscriptmt.ttf");
		neteasy_n.setTypeface(type);
		
		neteasy_et = (TextView)rootView.findViewById(R.id.neteasy_et);
		Typeface type1 = Typeface.createFromAsset(mContext.getAssets(),"fonts/bellmt.ttf");
		neteasy_et.setTypeface(type1);
		
		neteasy_E = (TextView)rootView.findViewById(R.id.neteasy_E);
		Typeface type2 = Typeface.createFromAsset(mContext.getAssets(),"fonts/brushscriptmt.ttf");
		neteasy_E.setTypeface(type2);
		
		neteasy_asy = (TextView)rootView.findViewById(R.id.neteasy_asy);
		Typeface type3 = Typeface.createFromAsset(mContext.getAssets(),"fonts/bellmt.ttf");
		neteasy_asy.setTypeface(type3);
		// Moves the image from 0 to -40 pixels horizontally over 5000 ms. With 20 repeats in
		// REVERSE mode it swings left and back for 21 passes, about 105 s, and fill-after keeps
		// the end position.
		animation = new TranslateAnimation(0.0f, -40.0f,0.0f, 0.0f);
		animation.setDuration( 5000 );
		animation.setRepeatCount( 20 );
		animation.setRepeatMode( Animation.REVERSE );
		animation.setFillAfter(true);
		// Only the first image animates at start, matching dot_count 0.
		splash_images[0].setAnimation(animation);
		dot[0] = rootView.findViewById(R.id.dot1);
		dot[1] = rootView.findViewById(R.id.dot2);
		dot[2] = rootView.findViewById(R.id.dot3);
		dot[3] = rootView.findViewById(R.id.dot4);
		dot[4] = rootView.findViewById(R.id.dot5);
		
		// One detector serves all seven touch sources, so a fling on any of them flips both
		// ViewFlippers.
		detector = new GestureDetector(new SwipeGestureDetector());
		// Returning true consumes every event, so the flipper's own touch handling never runs and
		// the detector receives the whole gesture that onFling needs, from ACTION_DOWN to
		// ACTION_UP.
		mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
					detector.onTouchEvent(event);
				return true;
			}
		});
		View_flipper_2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});
		// The same holds for the scroll views: their own onTouchEvent is skipped, so they do not
		// scroll under the finger and only forward gestures to the detector.
		h_sv[0].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
					detector.onTouchEvent(event);
				return true;
			}
		});
		h_sv[1].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});
		h_sv[2].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});
		h_sv[3].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});
		h_sv[4].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});

		// Sign-up and login differ only in the view number passed to displayView. Both hide the
		// same overlay views and register this fragment first.
		signup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				neteasy_n.setVisibility(View.INVISIBLE);
				neteasy_et.setVisibility(View.INVISIBLE);
				neteasy_E.setVisibility(View.INVISIBLE);
				neteasy_asy.setVisibility(View.INVISIBLE);
				login.setVisibility(View.INVISIBLE);
				signup.setVisibility(View.INVISIBLE);
				dot[0].setVisibility(View.INVISIBLE);
				dot[1].setVisibility(View.INVISIBLE);
				dot[2].setVisibility(View.INVISIBLE);
				dot[3].setVisibility(View.INVISIBLE);
				dot[4].setVisibility(View.INVISIBLE);
				View_flipper_2.setVisibility(View.INVISIBLE);
				startactivity.main_activity=spl;
				startactivity.displayView(1);
			}
		});
		
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				neteasy_n.setVisibility(View.INVISIBLE);
				neteasy_et.setVisibility(View.INVISIBLE);
				neteasy_E.setVisibility(View.INVISIBLE);
				neteasy_asy.setVisibility(View.INVISIBLE);
				login.setVisibility(View.INVISIBLE);
				signup.setVisibility(View.INVISIBLE);
				dot[0].setVisibility(View.INVISIBLE);
				dot[1].setVisibility(View.INVISIBLE);
				dot[2].setVisibility(View.INVISIBLE);
				dot[3].setVisibility(View.INVISIBLE);
				dot[4].setVisibility(View.INVISIBLE);
				View_flipper_2.setVisibility(View.INVISIBLE);
				startactivity.main_activity=spl;
				startactivity.displayView(2);
			}
		});
		
		return rootView;
	}
	/**
	 * Only onFling acts. The other callbacks return false or do nothing, and their results are
	 * ignored because the touch listeners always return true.
	 */
	class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent arg0) {
		return false;
		}
		
		@Override
		public void onLongPress(MotionEvent arg0) {
		
		}
		
		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float
		arg3) {
		return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
		
		}
			
		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}

		/**
		 * Compares the raw X positions of the down and up events. A leftward fling shows the next
		 * page in both flippers and a rightward one the previous page, each with its own slide
		 * animations. The dot update is posted 500 ms later. Any exception is printed and the
		 * fling is reported as unhandled.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// right to left swipe
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
					mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_out));
					mViewFlipper.showNext();
					View_flipper_2.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
					View_flipper_2.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
					View_flipper_2.showNext();
					// Created during a touch callback, so the Handler binds to the main looper and
					// the runnable can change layout params.
					Handler handler = new Handler(); 
				    handler.postDelayed(new Runnable() { 
				         public void run() { 
				        	 // Shrinks the current dot to 4 dp, advances dot_count with
				        	 // wrap-around, then grows the new dot to 15 dp. On a density of 2.0,
				        	 // 4 dp becomes 8 px and 15 dp becomes 30 px, and from dot_count 4,
				        	 // next_int gives 0.
				        	 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dot[dot_count].getLayoutParams();
				     		int dp_4 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,getResources().getDisplayMetrics());
				     		params.height = dp_4;
				 			params.width = dp_4;
				 			dot[dot_count].setLayoutParams(params);
				 			next_int();
				 			RelativeLayout.LayoutParams current_dot_params = (RelativeLayout.LayoutParams)dot[dot_count].getLayoutParams();
				     		int dp_15 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,getResources().getDisplayMetrics());
				     		current_dot_params.height = dp_15;
				 			current_dot_params.width = dp_15;
				 			dot[dot_count].setLayoutParams(current_dot_params);
				         } 
				    }, 500L); 
					splash_images[dot_count].setAnimation(animation);
					return true;  
				}else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)  {
					mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
					mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_out));
					mViewFlipper.showPrevious();
					View_flipper_2.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
					View_flipper_2.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
					View_flipper_2.showPrevious();
					Handler handler = new Handler(); 
				    handler.postDelayed(new Runnable() { 
				         public void run() { 
				        	 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dot[dot_count].getLayoutParams();
				     		int dp_4 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,getResources().getDisplayMetrics());
				     		params.height = dp_4;
				 			params.width = dp_4;
				 			dot[dot_count].setLayoutParams(params);
				 			
				 			// Wraps the other way: from 0, prev_int gives 4, so the last dot is
				 			// enlarged.
				 			prev_int();
				 			
				 			RelativeLayout.LayoutParams current_dot_params = (RelativeLayout.LayoutParams)dot[dot_count].getLayoutParams();
				     		int dp_15 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,getResources().getDisplayMetrics());
				     		current_dot_params.height = dp_15;
				 			current_dot_params.width = dp_15;
				 			dot[dot_count].setLayoutParams(current_dot_params);
				          } 
				     }, 500L); 
					splash_images[dot_count].setAnimation(animation);
					return true;  
				}
			}catch (Exception e) {
			e.printStackTrace();
			}
			
			return false;   
		}

	}
	
	/**
	 * Advances dot_count and wraps past 4 back to 0, because the five dots and images share this
	 * index.
	 */
	public void next_int(){
		dot_count++;
		if(dot_count>4)
		{
			dot_count = 0;
		}
	}
	/**
	 * Mirror of next_int, used for rightward flings.
	 */
	public void prev_int(){
		dot_count--;
		if(dot_count<0)
		{
			dot_count = 4;
		}
	}
}
