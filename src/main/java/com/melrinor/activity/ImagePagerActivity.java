/*
 * Shows the entries of the shared ScanAdapter.picList in a swipeable pager. Each page is a
 * zoomable photo, with a play icon when the entry also has a video. The intent supplies the start
 * index and whether the screen is in video or photo mode, which picks the title icons and the
 * delete prompt. The page-change listener keeps currentposition and videoabspath pointing at the
 * visible entry, and the share, delete and play handlers all read those two fields. Tapping a
 * photo slides the top and bottom bars out or back in.
 */
package com.melrinor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoview.PhotoView;
import com.melrinor.R;
import com.melrinor.adapter.ScanAdapter;
import com.melrinor.adapter.ScanImage;
import com.melrinor.myview.HackyViewPager;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"InflateParams", "CutPasteId","ClickableViewAccessibility"})
public class ImagePagerActivity extends AutoLayoutActivity
{
	// Intent extra keys: the start index, the video path handed to the player screens, and a
	// boolean where true (the default) means video mode.
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String VIDEO_URL = "video path";
	public static final String VIDEO_OR_PHOTO = "modechose";

	private HackyViewPager mPager;
	private TextView indicator;
	private List<ScanImage> urls = new ArrayList<ScanImage>();
	private View hackyview = null;
	private HackyHolder holder; 
	private ImagePagerAdapter mAdapter;
	private int currentposition;
	// When true, the next onPageScrolled call records the visible position and its video path,
	// then clears the flag.
	private boolean firstScrolled;
	// Video path of the current entry, or null when it has none; read by share and by the play
	// icon.
	private String videoabspath;
	private boolean modechose;
	private List<ShareItem> mListData;
	private ImageView sharedimg;

	private View mTopView;
    private View mBottomView;
    
    private LayoutInflater inflater;
    private ImageView videotitle;
    private ImageView phototitle;
    private ImageView hackdelete;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		mPager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		videotitle = (ImageView) findViewById(R.id.hackyvideo);
		phototitle = (ImageView) findViewById(R.id.hackyphoto);
		hackdelete = (ImageView) findViewById(R.id.hackdelete);
		
        mTopView = findViewById(R.id.hackytitle);
        mBottomView = findViewById(R.id.hackybottom);

		findHackyView();
		// Shares the same list object as ScanAdapter.picList, so the removal in the delete handler
		// also shrinks that static list.
		urls = ScanAdapter.picList;
		firstScrolled = true;

		mAdapter = new ImagePagerAdapter(urls);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(pageChangListener);

		currentposition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// An index past the end leaves the mode, the title icons and the delete handler unset.
		if(currentposition < urls.size())
		{
			videoabspath = urls.get(currentposition).getVideoPath();
			mPager.setCurrentItem(currentposition);
			
			modechose = getIntent().getBooleanExtra(VIDEO_OR_PHOTO, true);
            if (modechose) {
                videotitle.setImageResource(R.drawable.videoshow_sel);
            	phototitle.setImageResource(R.drawable.photoshow_nor);
            } else{
            	videotitle.setImageResource(R.drawable.videoshow_nor);
            	phototitle.setImageResource(R.drawable.photoshow_sel);
            }
            
            
            hackdelete.setOnClickListener(new DelectListener());
		}

	}

	// Back closes the screen; share sends the video path in video mode, otherwise (or when the
	// entry has no video) the current photo path.
	public void onHackyClick(View view){
	    String sharedpath;
		switch (view.getId()) {
		case R.id.hackyback:
			finish();
			break;
		case R.id.systemshared:
			if(modechose && videoabspath != null) {
				sharedpath = videoabspath;
			} else{
				sharedpath = urls.get(currentposition).getPhotoPath();
			}
			ImagePagerActivity.shareMsg(ImagePagerActivity.this,null, null, null, sharedpath);
			break;
		default:
			break;
		}
	}
	// Asks for confirmation with a title that matches the mode. "Yes" is on the negative button
	// and runs deletelistener, while "No" only dismisses the dialog.
	class DelectListener implements View.OnClickListener{
        @Override
        public void onClick(View arg0) {
       AlertDialog.Builder builderdel = new AlertDialog.Builder(ImagePagerActivity.this);        
            if (modechose) {
                builderdel.setTitle("Are you sure to delete this video?");
            } else{
                builderdel.setTitle("Are you sure to delete this picture?");
            }
            builderdel.setNegativeButton("Yes",deletelistener);
            builderdel.setPositiveButton("No", null);      
            builderdel.create().show();
        }
    }
	   // Deletes the current entry's photo and video files where they exist, removes the entry
	   // from the list, and closes the screen once nothing is left.
	   private DialogInterface.OnClickListener deletelistener = new DialogInterface.OnClickListener() {
@Override
	        public void onClick(DialogInterface dialog, int which) {
           ScanImage scanimg = urls.get(currentposition);
           if (scanimg.getPhotoPath() != null) {
               File filep = new File(scanimg.getPhotoPath());
               if(filep.exists()) {    
                   filep.delete();    
               }
           }
           
           if (scanimg.getVideoPath() != null) {
               File filev = new File(scanimg.getVideoPath());
               if(filev.exists()) {    
                   filev.delete();    
               }
           }          
           urls.remove(currentposition);
           if (urls.size()==0) {
            finish();
        } else {
            // A new adapter makes the pager rebuild its pages from the shortened list.
            mAdapter = new ImagePagerAdapter(urls);
            mPager.setAdapter(mAdapter);
            // After removing the last item, step back to the new last one
            if (currentposition >= urls.size()) {
                currentposition = urls.size() - 1;
            }
            // At position 0, or with one entry left, no page is forced, so firstScrolled is
            // re-armed and the next scroll callback refreshes currentposition and videoabspath.
            // Example: with five entries, deleting index 4 leaves four, currentposition drops to
            // 3, and the else branch jumps there and reloads its video path.
            if (currentposition == 0 || urls.size()==1) {
            firstScrolled = true;
            mPager.setOnPageChangeListener(pageChangListener);
            } else {
                mPager.setCurrentItem(currentposition);
                Log.e("currentposition", "currentposition"+currentposition);
                videoabspath = urls.get(currentposition).getVideoPath();
            }
		
       } 		
	        }    
	};
	// No-op listener, so the anonymous subclasses in showOrHide need to override only
	// onAnimationEnd.
	private class AnimationImp implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animation) {
        }
        public void onAnimationRepeat(Animation animation) {
        }
        public void onAnimationStart(Animation animation) {
        }
    }
	
	
	public static void shareMsg(Context context, String activityTitle,String msgTitle, String msgText, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // With no dot, lastIndexOf returns -1 and the whole path is compared as the extension.
        String lastname = filePath.substring(filePath.lastIndexOf(".")+1);
        File f = new File(filePath);
        if (f != null && f.exists() && f.isFile()) {  
            if ("jpg".equals(lastname) || "png".equals(lastname)) {
                intent.setType("image/*");
            } else if ("mov".equals(lastname) || "mp4".equals(lastname) || "3gp".equals(lastname)) {
                intent.setType("video/*");
            }
            Uri u = Uri.fromFile(f);  
            intent.putExtra(Intent.EXTRA_STREAM, u);
            
        }  
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, activityTitle));
    }
	
	private ViewPager.OnPageChangeListener pageChangListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// Only the first scroll callback after the flag is set is used, so the visible page is
			// recorded even when no page selection has fired.
			if (firstScrolled)
			{
				firstScrolled = false;
				currentposition = position;
				videoabspath = urls.get(position).getVideoPath();
				System.out.println("onPageScrolled() = " + position);
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			currentposition = position;
			videoabspath = urls.get(position).getVideoPath();
			if(videoabspath!=null)
			{
				holder.image2.setOnClickListener(videoClickListener);
			}

			System.out.println("onPageSelected() = " + position);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{		}
	};

	private class ImagePagerAdapter extends PagerAdapter
	{
		/**
		 * Holds the list passed to the constructor without copying it, so later changes to that
		 * list show here.
		 */
		public List<ScanImage>fileList= new ArrayList<ScanImage>();

		public ImagePagerAdapter(List<ScanImage> urls){
			fileList=urls;
		}
		@Override
		public int getCount()
		{
			// A null list counts as empty.
			return fileList == null ? 0 : fileList.size();

		}

		@Override
		public View instantiateItem(ViewGroup container, int position)
		{
			// Inflates a fresh page view on each call, so every position gets its own photo view
			// and icon.
			findHackyView();
			ScanImage image = fileList.get(position);
			String photopath= image.getPhotoPath();
			String videopath = image.getVideoPath();
			if(photopath!=null)
			{
				Uri uri = Uri.parse(photopath);
				holder.image1.setImageURI(uri);
			}
			// The play icon shows only for entries with a video path; a click plays videoabspath,
			// the current entry's video.
			if(videopath==null)
			{
				holder.image2.setVisibility(View.GONE);
			}
			else
			{
				holder.image2.setVisibility(View.VISIBLE);
				holder.image2.setOnClickListener(videoClickListener);
			}
			container.addView(hackyview);
			// Returning the view itself lets isViewFromObject match by identity and destroyItem
			// remove it.
			return hackyview;		
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{System.out.println("viewadapter: destroyItem("+position+")");
		container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

	}

	// Picks the player by MainActivity.ipId, which MainActivity sets on resume: 1 opens
	// IjkPlayRecord, any other value opens ImagePagerVideo.
	private View.OnClickListener videoClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{ 
			Intent intent;
			if(MainActivity.ipId==1)
			{
				intent = new Intent(ImagePagerActivity.this, IjkPlayRecord.class);	
			}
			else
			{
				intent = new Intent(ImagePagerActivity.this, ImagePagerVideo.class);	
			}
			intent.putExtra(VIDEO_URL,videoabspath);
			startActivity(intent);

		}
	};
	// Inflates one page layout, replaces the shared holder with that page's photo view and video
	// icon, and makes a photo tap toggle the bars.
	private void findHackyView() {
		holder = new HackyHolder();
		inflater = LayoutInflater.from(this);
		hackyview = inflater.inflate(R.layout.image_detail_hackypagerview, null);
		holder.image1 = (PhotoView) hackyview.findViewById(R.id.photoview);
		holder.image1.setOnClickListener(v -> showOrHide());
		holder.image2 = (ImageView)hackyview.findViewById(R.id.hackyvideoicon);
		hackyview.setTag(holder);
		
	}

	private class HackyHolder{
		public PhotoView image1;
		public ImageView image2;
	}
	
	/**
     * 底部和顶部显隐
     */
    private void showOrHide() {
      System.out.println("屏幕点击事件！");
      // When the top bar is visible, both bars animate out and become GONE only in onAnimationEnd,
      // so they stay on screen during the slide. Otherwise they are made VISIBLE first so the
      // entry animation can be seen. Only the top bar's state is checked, and the bottom bar
      // follows it.
      if(mTopView.getVisibility() == View.VISIBLE)
      {
    	 
          // clearAnimation stops any running slide before a new one starts on the same view.
          mTopView.clearAnimation();
          Animation animation = AnimationUtils.loadAnimation(this,R.anim.option_leave_from_top);
           animation.setAnimationListener(new AnimationImp() {
               @Override
              public void onAnimationEnd(Animation animation) {
                   super.onAnimationEnd(animation);
                  mTopView.setVisibility(View.GONE);
              }
           });
           mTopView.startAnimation(animation);
           
          mBottomView.clearAnimation();
           animation = AnimationUtils.loadAnimation(this,R.anim.option_leave_from_bottom);
           animation.setAnimationListener(new AnimationImp() {
               @Override
              public void onAnimationEnd(Animation animation) {
                   super.onAnimationEnd(animation);
                  mBottomView.setVisibility(View.GONE);
              }
          });
           mBottomView.startAnimation(animation);
       } else{
            mTopView.setVisibility(View.VISIBLE);
            mTopView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this,R.anim.option_entry_from_top);
           mTopView.startAnimation(animation);
           mBottomView.setVisibility(View.VISIBLE);
           mBottomView.clearAnimation();
           animation = AnimationUtils.loadAnimation(this,R.anim.option_entry_from_bottom);
            mBottomView.startAnimation(animation);
       }
    }
    
    // Holds a title, an activity name and a package name, set at construction.
    private class ShareItem {
        public ShareItem(String title, String activityName, String packageName) {
            this.title = title;
            this.activityName = activityName;
            this.packageName = packageName;
        }
        String title;
        String activityName;
        String packageName;
    }

}
