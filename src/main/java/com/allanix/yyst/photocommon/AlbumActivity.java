/*
 * Lists every image in the media store, newest first, and lets the user pick up to MAX of them
 * into the shared Bimp.tempSelectBitmap. The selection is snapshotted on entry. Taps toggle
 * membership, decoding a downscaled bitmap when adding. Preview opens GalleryActivity on the same
 * shared list, and refresh() in onResume re-derives the grid's checkmarks from it. OK keeps the
 * edits and Cancel restores the snapshot. Res must be initialised before this screen, since
 * refresh() labels the OK button through Res.getString.
 */
package com.allanix.yyst.photocommon;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：列出手机里的图片，勾选的图片加入 Bimp.tempSelectBitmap
 */
public class AlbumActivity extends Activity {

  // 最多可选的图片数（与个人资料的九宫格一致）
  private static final int MAX = 9;
  // 解码后图片的最大边长
  private static final int MAX_SIDE = 1024;

  private GridView gridView;
  private TextView emptyText;
  private Button okButton;
  private Button preview;
  private Button cancel;
  private AlbumGridViewAdapter gridAdapter;
  // 手机中的全部图片
  private List<ImageItem> dataList = new ArrayList<ImageItem>();
  // 进入相册前已选的图片，取消时恢复
  private List<ImageItem> before;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.plugin_camera_album);
    // New list holding the same ImageItem objects, so later adds and removes on the shared list do
    // not change the snapshot.
    before = new ArrayList<ImageItem>(Bimp.tempSelectBitmap);

    gridView = (GridView) findViewById(R.id.myGrid);
    emptyText = (TextView) findViewById(R.id.myText);
    okButton = (Button) findViewById(R.id.ok_button);
    preview = (Button) findViewById(R.id.preview);
    cancel = (Button) findViewById(R.id.cancel);

    // Runs the media query synchronously before the adapter is created, so getCount already sees
    // every image.
    loadImages();
    emptyText.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
    gridAdapter = new AlbumGridViewAdapter(this);
    gridView.setAdapter(gridAdapter);
    gridView.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has no header rows, so the click position indexes dataList directly.
        toggle(dataList.get(position));
      }
    });

    okButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        // Leaves Bimp.tempSelectBitmap as edited.
        finish();
      }
    });
    preview.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        if (Bimp.tempSelectBitmap.size() > 0) {
          Intent intent = new Intent(AlbumActivity.this, GalleryActivity.class);
          // Only opened when something is selected; the preview starts on the first selected
          // image.
          intent.putExtra("ID", 0);
          startActivity(intent);
        }
      }
    });
    cancel.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(before);
        // The restored list may be shorter, so loadedCount is capped to its size; for example,
        // loadedCount 5 with 3 restored items becomes 3.
        Bimp.loadedCount = Math.min(Bimp.loadedCount, Bimp.tempSelectBitmap.size());
        finish();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Covers both the first display and the return from GalleryActivity, where images may have
    // been deleted.
    refresh();
  }

  private void refresh() {
    // 预览中可能删除了图片，重新标记勾选状态
    for (ImageItem item : dataList) {
      // Membership is matched by imagePath, so an item counts as checked even when the shared list
      // holds a different ImageItem object with the same path.
      item.isSelected = selected(item.imagePath) != null;
    }
    gridAdapter.notifyDataSetChanged();
    // For example, 3 selected gives the finish text followed by "(3/9)".
    okButton.setText(Res.getString("finish") + "(" + Bimp.tempSelectBitmap.size() + "/" + MAX + ")");
  }

  /**
   * 读取系统媒体库中的图片，新的在前
   */
  private void loadImages() {
    // Only _ID is read. Each row becomes a content URI, which both ImageLoader and decode() can
    // open.
    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] { MediaStore.Images.Media._ID }, null, null,
        MediaStore.Images.Media.DATE_ADDED + " DESC");
    // A null cursor leaves dataList empty, so emptyText is shown.
    if (cursor == null) {
      return;
    }
    while (cursor.moveToNext()) {
      ImageItem item = new ImageItem();
      item.imagePath = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          cursor.getLong(0)).toString();
      dataList.add(item);
    }
    cursor.close();
  }

  /**
   * Linear search by path equality. It returns the instance stored in the shared list, which
   * toggle() needs for remove(Object).
   */
  private ImageItem selected(String path) {
    for (ImageItem item : Bimp.tempSelectBitmap) {
      if (path.equals(item.imagePath)) {
        return item;
      }
    }
    return null;
  }

  private void toggle(ImageItem item) {
    ImageItem chosen = selected(item.imagePath);
    if (chosen != null) {
      // Removes the stored instance found above and caps loadedCount to the new size, the same
      // rule the other removal sites use.
      Bimp.tempSelectBitmap.remove(chosen);
      Bimp.loadedCount = Math.min(Bimp.loadedCount, Bimp.tempSelectBitmap.size());
    } else if (Bimp.tempSelectBitmap.size() >= MAX) {
      // At MAX, the toast is shown and nothing changes; the early return also skips refresh().
      Toast.makeText(this, Res.getString("only_choose_num"), Toast.LENGTH_SHORT).show();
      return;
    } else {
      // If decoding fails, the tap is ignored without any message and the item stays unselected.
      Bitmap bm = decode(Uri.parse(item.imagePath));
      if (bm == null) {
        return;
      }
      // The decoded bitmap stays on the item, so GalleryActivity can show it without decoding
      // again.
      item.setBitmap(bm);
      Bimp.tempSelectBitmap.add(item);
    }
    // Recomputes every checkmark and the counter after any change.
    refresh();
  }

  /**
   * 按比例缩小解码图片
   */
  private Bitmap decode(Uri uri) {
    try {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      // The first pass reads only the image size, without allocating pixels.
      opts.inJustDecodeBounds = true;
      InputStream in = getContentResolver().openInputStream(uri);
      BitmapFactory.decodeStream(in, null, opts);
      in.close();
      opts.inSampleSize = 1;
      // Doubles the sample size until both sides fit within MAX_SIDE. For example, 4000x3000 tries
      // 1 (4000), then 2 (2000), then 4 (1000 and 750), and stops at 4 for roughly 1000x750.
      while (opts.outWidth / opts.inSampleSize > MAX_SIDE
          || opts.outHeight / opts.inSampleSize > MAX_SIDE) {
        opts.inSampleSize *= 2;
      }
      // Full decode at the chosen sample size, on a freshly opened stream because the bounds pass
      // already read and closed the first one.
      opts.inJustDecodeBounds = false;
      in = getContentResolver().openInputStream(uri);
      Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
      in.close();
      return bm;
    } catch (Exception e) {
      // Any failure, such as a missing URI or an IO error, returns null, and toggle() treats null
      // as "do not select".
      e.printStackTrace();
      return null;
    }
  }

  private class AlbumGridViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Shows a placeholder while loading and caches decoded thumbnails in memory.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.loadingimage).cacheInMemory(true).build();

    AlbumGridViewAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    public int getCount() {
      return dataList.size();
    }

    public Object getItem(int position) {
      return dataList.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.plugin_camera_select_imageview, parent, false);
      }
      ImageView image = (ImageView) convertView.findViewById(R.id.image_view);
      ImageView choosed = (ImageView) convertView.findViewById(R.id.choosedbt);
      ImageItem item = dataList.get(position);
      ImageLoader.getInstance().displayImage(item.imagePath, image, options);
      // The checkmark follows isSelected, which refresh() updates before notifyDataSetChanged.
      choosed.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
      return convertView;
    }
  }
}
