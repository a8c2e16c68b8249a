/*
 * Pages through the shared Bimp.tempSelectBitmap, showing each item's stored bitmap and starting
 * at the "ID" extra. Deleting removes the current page's item from the shared list and caps
 * loadedCount. The screen closes when nothing is left, and otherwise rebuilds its pages.
 * AlbumActivity re-reads the list when it resumes.
 */
package com.allanix.yyst.photocommon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allanix.yyst.R;

/**
 * 预览已选的图片（Bimp.tempSelectBitmap），可删除当前一张
 */
public class GalleryActivity extends Activity {

  private ViewPager pager;
  private GalleryAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.plugin_camera_gallery);

    pager = (ViewPager) findViewById(R.id.gallery01);
    adapter = new GalleryAdapter();
    pager.setAdapter(adapter);
    // A missing extra starts at page 0.
    pager.setCurrentItem(getIntent().getIntExtra("ID", 0));

    LinearLayout back = (LinearLayout) findViewById(R.id.lin_gallery_back);
    back.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    Button del = (Button) findViewById(R.id.gallery_del);
    del.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        // remove(int) by index: page positions equal list indices because the adapter reads the
        // list directly.
        Bimp.tempSelectBitmap.remove(pager.getCurrentItem());
        Bimp.loadedCount = Math.min(Bimp.loadedCount, Bimp.tempSelectBitmap.size());
        if (Bimp.tempSelectBitmap.isEmpty()) {
          finish();
        } else {
          // Needed so the pager drops the deleted page; see getItemPosition.
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  private class GalleryAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return Bimp.tempSelectBitmap.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      ImageView image = new ImageView(GalleryActivity.this);
      // Each page is a fresh ImageView showing the bitmap that AlbumActivity decoded when the item
      // was selected.
      image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
      container.addView(image);
      return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    /**
     * Returning POSITION_NONE makes the pager destroy and re-create each page on
     * notifyDataSetChanged, so page i shows list item i again after a removal shifts the indices.
     */
    @Override
    public int getItemPosition(Object object) {
      // 删除后重建所有页
      return POSITION_NONE;
    }
  }
}
