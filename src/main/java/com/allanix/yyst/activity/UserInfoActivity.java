/*
 * Shows the signed-in user's profile screen and lets the user change their signature, background
 * image and posted images. Each time the screen resumes, a signed request fetches the user's
 * details, and the JSON reply fills the text rows, avatar, background, a one-row grid of posted
 * images and an interest grid. A new background is picked from the gallery or taken with the
 * camera, cropped to 320x320, uploaded to cloud storage with a token fetched in onCreate, and its
 * URL is posted to the server. Photos picked into the shared Bimp.tempSelectBitmap list are
 * uploaded one by one on restart, and their URLs are posted together once the count of finished
 * uploads matches the list size. Every server reply comes back through ServiceResult and is routed
 * by the request code that was handed to CallWebServicePost.
 */
package com.allanix.yyst.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.allanix.yyst.R;
import com.allanix.yyst.adapter.ImagesAdapter;
import com.allanix.yyst.common.LoadingCommonDialog;
import com.allanix.yyst.photocommon.AlbumActivity;
import com.allanix.yyst.photocommon.Bimp;
import com.allanix.yyst.photocommon.FileUtils;
import com.allanix.yyst.photocommon.GalleryActivity;
import com.allanix.yyst.photocommon.ImageItem;
import com.allanix.yyst.photocommon.Res;
import com.allanix.yyst.utils.AsynchronizationImage;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;
import com.allanix.yyst.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 用户个人详情
 */
public class UserInfoActivity extends Activity implements
        ServiceCallBack, SendMessage {

    /**
     * Request code for the user-details fetch. ServiceResult receives it back as stateno and
     * rebuilds every profile field from the reply.
     */
    public static final int USERDETAILS = 10;

    /**
     * Activity request code for the signature editor. onActivityResult reads the returned "mysign"
     * extra under this code. The same number is also sent to the editor as the string extra
     * "types".
     */
    public static final int TYPE_MYSIGN = 11;

    /**
     * Request code for the signature update posted by putMysign. ServiceResult answers it with a
     * toast and, on code "2000", a fresh details fetch.
     */
    public static final int EDUCATION = 12;

    /**
     * Request code for the upload-token fetch. Its reply fills the token field that upload needs
     * before it will start.
     */
    public static final int GETTOKEN = 13;

    public static final int UPDATEUSERIMAGE = 14;

    /**
     * Request code for the background update posted by modifyUserBack after a type "1" upload
     * completes.
     */
    public static final int UPDATEUSERBACK = 15;

    /**
     * Request code for the image-list update posted by modifyImages after every pending photo has
     * been uploaded.
     */
    public static final int UPDATEUSERIIMAGES = 16;

    /**
     * Root view of the inflated layout. It is kept so that the picker popup can be anchored to the
     * bottom of the screen with showAtLocation.
     */
    private View parentView;

    /**
     * Grid of photos picked but not yet uploaded, backed by GridAdapter. Init assigns it, so Init
     * has to run before onCreate reads its layout params.
     */
    private GridView gridview_userphoto;

    /**
     * ll_popup is the panel inside the picker popup that slides in and whose animation is cleared
     * on every dismiss. The other layouts are the tappable rows that open editors.
     */
    private LinearLayout mlin_userinfo_detailed, mlin_hobby, mlin_sign,
            ll_popup, mlin_background;

    private TextView mtext_truename, mtext_birthday, mtext_school,
            mtext_lovestate, mtext_sign, mtext_usernickname,
            mtext_userschool, textmyhobbyuser;

    /**
     * mimage_sex and mimg_sex always receive the same sex icon from the details reply.
     */
    private ImageView mimage_user_photo, mimage_background, mimage_sex,
            mimg_sex;

    /**
     * Popup with camera, album and cancel buttons, built by Init and shown when the add tile of
     * the pending-photo grid is tapped.
     */
    private PopupWindow pop = null;

    /**
     * Binds the "interest" key of each map in listems to text_hobby in item_hobby. Because it
     * holds the same list object, clearing or adding to listems changes what the grid shows.
     */
    private SimpleAdapter simpleAdapter;

    private int listSize = 6;

    private GridView mgrid_hobby;

    /**
     * Interest rows, one map per entry of the reply's "interest" array. The list is cleared and
     * rebuilt on every details reply.
     */
    private List<Map<String, Object>> listems;

    /**
     * Images already on the server, each stored as a map under the key "image". modifyImages sends
     * these first and the new uploads after them, so the posted list keeps the old images ahead of
     * the new ones.
     */
    private List<HashMap<String, String>> imagesList;

    private GridView mgridview_images;

    private ImagesAdapter imagesAdapter;

    /**
     * Signature text returned by the editor activity, which putMysign posts as "signature".
     */
    private String signname;

    private LoadingCommonDialog loadingCommonDialog;

    /**
     * Request code for the camera thumbnail shot started by photo(). It is handled by the literal
     * case 1 in onActivityResult.
     */
    private static final int TAKE_PICTURE = 1;

    /**
     * Request code for the gallery pick of a new background. Its result Uri is passed on to the
     * crop step.
     */
    private static final int IMAGE_REQUEST_CODE = 0;

    /**
     * Request code for the full-size background photo that the camera writes into photoUri.
     */
    private static final int CAMERA_REQUEST_CODE = 3;

    /**
     * Request code for the crop activity. Its result carries the cropped bitmap under the extra
     * "data".
     */
    private static final int RESULT_REQUEST_CODE = 2;

    /**
     * MediaStore row created just before the background camera starts. It is deleted when the
     * camera is cancelled, and otherwise handed to the crop step.
     */
    Uri photoUri;

    private GridAdapter adapter;

    /**
     * Bytes of the image that the next upload call sends. Both takeImage and convertStringToIcon
     * write to it, and upload copies it before starting its thread, so a later write does not
     * change an upload that has already started.
     */
    private static byte[] bitmapArray;

    /**
     * Public URL built from the key of the most recently completed upload. modifyUserBack posts it
     * as the background, and batch uploads copy it into uploadedImageUrls.
     */
    private String headimg = "";

    // 七牛上传类
    private UploadManager uploadManager;

    /**
     * Screen density read in onCreate, used to turn 80dp cells and 1dp gaps into pixels. At a
     * density of 2.0, a cell is 160px and a gap is 2px.
     */
    private float density;

    /**
     * Labels for the background dialog. Index 0 opens the gallery and index 1 opens the camera,
     * matching the switch in showDialog.
     */
    private String[] items = new String[]{"选择本地图片", "拍照"};

    /**
     * Upload token. It stays empty until a GETTOKEN reply with code "2000" arrives, and upload
     * refuses to start while it is empty.
     */
    String token = "";

    private static String images;

    /**
     * Static list of URLs from finished batch uploads. It is cleared at the start of takeImage and
     * again after a successful image update. Its order is the order in which the uploads
     * completed, not the order in which the photos were picked.
     */
    private static List<String> uploadedImageUrls = new ArrayList<String>();

    /**
     * Placeholder bitmap for the add-photo icon. It is decoded in onCreate and again after a
     * successful image update, and recycled in onPause.
     */
    public static Bitmap bimap;

    /**
     * Builds the screen in a fixed order. Init runs before the view lookups because it assigns
     * gridview_userphoto, whose layout params are read further down. getToken runs early so that a
     * token is usually stored before the user starts an upload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Res.init(this);
        // 背景的默认图片
        bimap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_addpic_unfocused);
        // The inflated root is kept in parentView rather than passed straight to setContentView,
        // because the popup needs it as its anchor.
        parentView = getLayoutInflater().inflate(R.layout.activity_userinfo,
                null);
        setContentView(parentView);

        Init();

        getToken();// 获取七牛token

        mtext_truename = (TextView) findViewById(R.id.text_truename);
        mtext_birthday = (TextView) findViewById(R.id.text_birthday_user);
        mtext_school = (TextView) findViewById(R.id.text_school_user);
        mtext_lovestate = (TextView) findViewById(R.id.text_lovestate_user);
        mtext_sign = (TextView) findViewById(R.id.text_sign);
        mtext_usernickname = (TextView) findViewById(R.id.text_usernickname);
        mtext_userschool = (TextView) findViewById(R.id.text_userschool);
        mimage_sex = (ImageView) findViewById(R.id.image_sex);
        mimg_sex = (ImageView) findViewById(R.id.img_sex_user);
        mimage_user_photo = (ImageView) findViewById(R.id.image_user_photo);
        mimage_background = (ImageView) findViewById(R.id.image_background);
        mgridview_images = (GridView) findViewById(R.id.gridview_images);
        textmyhobbyuser = (TextView) findViewById(R.id.textmyhobbyuser);
        // The gray shown here is the same one used for every "not filled in" placeholder in
        // ServiceResult.
        textmyhobbyuser.setTextColor(Color.rgb(164, 164, 164));

        // The single loading dialog is shown while uploads run and dismissed by the upload
        // callbacks and the reply handlers.
        loadingCommonDialog = LoadingCommonDialog.createDialog(this);

        // imagesList has to exist before onResume triggers the first details fetch, because that
        // reply clears the list and then adds to it.
        imagesList = new ArrayList<HashMap<String, String>>();

        ImageView image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // listems is created before the SimpleAdapter below, which keeps a reference to it.
        listems = new ArrayList<Map<String, Object>>();

        mgrid_hobby = (GridView) findViewById(R.id.grid_hobby);

        simpleAdapter = new SimpleAdapter(getApplicationContext(), listems,
                R.layout.item_hobby, new String[]{"interest"},
                new int[]{R.id.text_hobby});

        mgrid_hobby.setAdapter(simpleAdapter);

        // The display metrics give the density factor that every dp-to-pixel size in this class
        // relies on.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        density = outMetrics.density;

        android.view.ViewGroup.LayoutParams params = gridview_userphoto
                .getLayoutParams();
        // Converts the 80dp cell width to pixels, so a density of 3.0 gives 240px columns.
        int itemWidth = (int) (80 * density);
        int spacingWidth = (int) (1 * density);
        // NO_STRETCH keeps each column at exactly itemWidth instead of spreading the columns
        // across the grid's width.
        gridview_userphoto.setStretchMode(GridView.NO_STRETCH);
        gridview_userphoto.setColumnWidth(itemWidth);

        mlin_userinfo_detailed = (LinearLayout) findViewById(R.id.lin_userinfo_detailed);
        mlin_userinfo_detailed.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the detail view for the current user. Changes made there appear here
                // because onResume fetches the details again.
                Intent intent = new Intent(getApplicationContext(),
                        UserInfoDetailedActivity.class);
                intent.putExtra("userinfo", "user");
                intent.putExtra("uid", UserInfoUtil.uid);
                startActivity(intent);
            }
        });

        mlin_hobby = (LinearLayout) findViewById(R.id.lin_hobby);
        mlin_hobby.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the interest chooser with type "0". It is started without a result, and
                // the refetch in onResume picks up any change.
                Intent intent = new Intent(getApplicationContext(),
                        ChooseInterestActivity.class);
                intent.putExtra("type", "0");
                startActivity(intent);
            }
        });

        mlin_sign = (LinearLayout) findViewById(R.id.lin_sign);
        mlin_sign.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sends the current signature text so the editor can start from it. The new text
                // comes back under TYPE_MYSIGN in onActivityResult.
                Intent intent = new Intent(getApplicationContext(),
                        UserInfoModifyActivity.class);
                intent.putExtra("types", "11");
                intent.putExtra("infoTitle", "我的签名");
                intent.putExtra("typesName", mtext_sign.getText().toString());
                startActivityForResult(intent, TYPE_MYSIGN);
            }
        });

        mlin_background = (LinearLayout) findViewById(R.id.lin_poto);
        mlin_background.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the background row lets the user choose between the gallery and the
                // camera as the source of the new background.
                showDialog();

            }
        });

    }

    /**
     * Offers two background sources. The gallery choice goes through ACTION_GET_CONTENT and
     * returns a Uri. The camera choice is offered only when external storage is mounted, and
     * otherwise shows a toast. Both paths end in startPhotoZoom, reached from onActivityResult.
     */
    private void showDialog() {

        new AlertDialog.Builder(this).setTitle("设置背景").setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*"); // 设置获取的类型
                                intentFromGallery
                                        .setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intentFromGallery,
                                        IMAGE_REQUEST_CODE);
                                break;
                            case 1:
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    ContentValues values = new ContentValues();
                                    // Inserting empty ContentValues creates a new image row. Its
                                    // Uri is passed as EXTRA_OUTPUT so the camera saves the
                                    // full-size photo there instead of returning a thumbnail.
                                    photoUri = getContentResolver()
                                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    values);
                                    // 指定照片保存路径
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            photoUri);
                                    startActivityForResult(intent,
                                            CAMERA_REQUEST_CODE);

                                } else {
                                    Toast.makeText(UserInfoActivity.this,
                                            "内存卡不存在", Toast.LENGTH_LONG)
                                            .show();
                                }
                                break;
                        }
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog, and no request is started.
                        dialog.dismiss();
                    }
                }).show();

    }

    // 活动传值回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each result by request code. The codes do not all check resultCode, so several
        // cases rely on the caught exception when the user backs out and data is null.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TYPE_MYSIGN:
                try {
                    // If the editor closes without a result, data is null, so this throws, the
                    // exception is caught and nothing is posted.
                    signname = data.getStringExtra("mysign");
                    putMysign();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case IMAGE_REQUEST_CODE:
                try {
                    // A cancelled gallery pick gives null data. The exception is caught and the
                    // crop step never starts.
                    startPhotoZoom(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case RESULT_REQUEST_CODE:
                try {
                    if (data != null) {
                        // getImageToView runs only when the crop activity returned an intent, so
                        // cancelling the crop leaves the background unchanged.
                        getImageToView(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CAMERA_REQUEST_CODE:// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
                try {
                    // On a cancelled shot the MediaStore row created in showDialog is still empty,
                    // so it is deleted to avoid leaving a blank image entry behind.
                    if (resultCode != RESULT_OK) {
                        if (photoUri != null) {
                            getContentResolver().delete(photoUri, null, null);
                        }
                    } else if (Utils.hasSdcard()) {
                        // The full-size photo in photoUri goes through the same 320x320 crop as a
                        // gallery pick.
                        startPhotoZoom(photoUri);
                    } else {
                        Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", 1)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1:
                try {
                    // Takes the camera thumbnail from the "data" extra, saves it to a file named
                    // after the current millisecond, and adds it to the shared pending list. It
                    // does this only on RESULT_OK and only while fewer than 9 photos are pending,
                    // which is the grid's limit.
                    if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                        String fileName = String.valueOf(System
                                .currentTimeMillis());
                        Bitmap bm = (Bitmap) data.getExtras().get("data");
                        FileUtils.saveBitmap(bm, fileName);

                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setBitmap(bm);
                        Bimp.tempSelectBitmap.add(takePhoto);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
        }
    }

    /**
     * 图片的剪辑
     */
    public void startPhotoZoom(Uri uris) {
        // Starts the system crop action for the given image. The 1:1 ratio and the 320x320 output
        // make the result square, and return-data asks for the bitmap in the result extras. That
        // result comes back under RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uris, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);

    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void getImageToView(Intent data) {
        // Shows the cropped bitmap as the background at once, then uploads it as type "1". When
        // the upload completes, modifyUserBack posts the URL, and the UPDATEUSERBACK reply
        // refreshes the screen.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(photo);
            mimage_background.setBackgroundDrawable(drawable);
            // The return value is ignored. The call is here for its side effect: decoding the PNG
            // Base64 string stores the PNG bytes in bitmapArray, and upload("1") sends exactly
            // those bytes. Without this line, the upload would send whatever bitmapArray last
            // held.
            convertStringToIcon(convertIconToString(photo));
            loadingCommonDialog.show();
            upload("1");
        }
    }

    /**
     * 上传七牛云
     */
    private void takeImage() {
        // Uploads every pending photo as type "2". Each iteration writes the PNG bytes to
        // bitmapArray and then calls upload, which copies the array before its thread starts, so
        // each thread sends its own photo. With three pending photos, three uploads run at once
        // and the last one to finish triggers modifyImages.
        loadingCommonDialog.show();
        // Clearing here resets the completion count, so URLs left over from an earlier batch
        // cannot make the size check in upload pass too early.
        uploadedImageUrls.clear();
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            try {
                bitmapArray = Bitmap2Bytes(Bimp.tempSelectBitmap.get(i)
                        .getBitmap());

            } catch (Exception e) {
            }

            upload("2");
        }

    }

    // 把Bitmap转Byte
    public byte[] Bitmap2Bytes(Bitmap bm) {
        // Encodes the bitmap as PNG. PNG is lossless, so the quality value of 100 has no effect on
        // the output.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    // 上传方法
    private void upload(final String type) {

        // Without a token nothing is sent. The dialog closes, a failure toast appears and a new
        // token is requested, so the user has to start the upload again once the token has
        // arrived.
        if (token.equals("")) {
            loadingCommonDialog.dismiss();
            Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
            getToken();
            return;
        }

        // 线程启动前取下当前图片数据，避免被下一次赋值覆盖
        final byte[] uploadData = bitmapArray;

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs the upload off the UI thread. The key is a random name from
                    // Utils.randomImageKey with a ".jpg" suffix, and the null final argument means
                    // no extra upload options.
                    uploadManager = new UploadManager();

                    JSONObject _json = new JSONObject();

                    long _dataline = 1437114476;

                    _json.put("scope", "youyangshetuan");

                    _json.put("deadline", _dataline);

                    String myImageNmae = Utils.randomImageKey() + ".jpg";

                    uploadManager.put(uploadData, myImageNmae, token,

                            new UpCompletionHandler() {

                                @Override
                                public void complete(String key, ResponseInfo info,
                                                     JSONObject response) {
                                    // Only status 200 counts as success. The returned key is
                                    // appended to the fixed host prefix to form the public URL.
                                    if (info.statusCode == 200) {
                                        try {

                                            headimg = "http://images.example/"
                                                    + response.getString("key");

                                            // Type "1" is the background and is posted at once.
                                            // Type "2" belongs to a batch, and its URL is only
                                            // collected until every pending photo has one.
                                            if (type.equals("1")) {
                                                modifyUserBack();
                                            } else if (type.equals("2")) {
                                                uploadedImageUrls.add(headimg);
                                                // Example: with 4 pending photos, the fourth
                                                // completed upload brings the size to 4, which
                                                // equals the pending count, so modifyImages runs
                                                // once with all four URLs.
                                                if (uploadedImageUrls.size() == Bimp.tempSelectBitmap.size()) {
                                                    modifyImages();
                                                }

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // A failed upload closes the dialog and shows the
                                        // ResponseInfo text. URLs already collected in this batch
                                        // stay in the list until the next takeImage call clears
                                        // them.
                                        loadingCommonDialog.dismiss();
                                        Toast.makeText(getApplicationContext(),
                                                "上传失败" + info, 1).show();
                                        System.out.println(info);
                                    }

                                }
                            }, null);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Encodes the bitmap as PNG and returns the bytes as a Base64 string. DEFAULT flags insert
     * line breaks, which Base64.decode with DEFAULT accepts.
     */
    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 将Bitmap压缩成PNG编码，质量为100%存储
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appicon = baos.toByteArray();// 转为byte数组
        return Base64.encodeToString(appicon, Base64.DEFAULT);

    }

    /**
     * 图片的转换方法
     *
     * @param st
     * @return
     */
    public static Bitmap convertStringToIcon(String st) {
        // Decodes the Base64 string and stores the raw bytes in the static bitmapArray before
        // building the bitmap, which getImageToView depends on. On any exception it returns null,
        // and bitmapArray keeps whatever value it had reached.
        Bitmap bitmap = null;

        try {
            bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
        }
        return bitmap;
    }

    @Override
    protected void onResume() {

        // The details are fetched on every resume, so edits made in the detail, interest or
        // signature screens appear when the user comes back.
        getUserDetails();// 获取用户信息网络请求
        super.onResume();
    }

    /**
     * 定义的图片选择方法
     */

    public void Init() {

        // Builds the picker popup and the pending-photo grid. It also runs again after a
        // successful image update, which replaces the popup and the adapter so the grid starts
        // over with only the add tile.
        pop = new PopupWindow(this);
        View view = this.getLayoutInflater().inflate(
                R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // An empty background drawable is set so that touches outside the popup and the back key
        // can dismiss it together with the focusable and outside-touchable flags.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button cameraButton = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button albumButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // Tapping the full-size backdrop behind the buttons dismisses the popup in the same way as
        // the cancel button.
        parent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        cameraButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        albumButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The album screen is started without a result. Its picks reach this screen
                // through Bimp.tempSelectBitmap and are uploaded in onRestart.
                Intent intent = new Intent(UserInfoActivity.this,
                        AlbumActivity.class);
                startActivity(intent);
                // 切换动画
                UserInfoActivity.this.overridePendingTransition(
                        R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        gridview_userphoto = (GridView) findViewById(R.id.gridview_userphoto);
        gridview_userphoto.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        // update starts the background loop that posts refresh messages until Bimp.loadedCount
        // matches the pending list.
        adapter.update();
        gridview_userphoto.setAdapter(adapter);

        gridview_userphoto.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cell at an index equal to the pending count is the add tile, because
                // getCount adds one cell after the photos. With 2 photos, position 2 opens the
                // popup and positions 0 and 1 open the gallery viewer.
                if (position == Bimp.tempSelectBitmap.size()) {
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(
                            UserInfoActivity.this,
                            R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                } else {
                    Intent intent = new Intent(UserInfoActivity.this,
                            GalleryActivity.class);
                    // Opens the gallery viewer at the tapped photo, with "position" set to "1" and
                    // the index passed as "ID".
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Returns "" for null input and null for any other input. The loop only reads characters and
     * keeps none of them.
     */
    public String getString(String s) {
        String path = null;
        if (s == null) {
            path = "";
        } else {
            for (int i = s.length() - 1; i > 0; i--) {
                s.charAt(i);
            }
        }
        return path;
    }

    @Override
    protected void onRestart() {
        // Refreshes the grid and, if any photos are pending, uploads the whole list. This runs
        // when the user returns from the album screen, since that screen was not started for a
        // result.
        adapter.update();
        if (Bimp.tempSelectBitmap.size() > 0) {
            takeImage();
        }
        super.onRestart();
    }

    /**
     * 启动手机相机
     */
    public void photo() {
        // No EXTRA_OUTPUT is given, so the camera returns only a thumbnail bitmap under "data",
        // which the literal case 1 in onActivityResult reads.
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * 适配器方法进行图片的展示
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {

        /**
         * A plain flag with a getter and setter. Nothing in the adapter's own code reads it.
         */
        private boolean shape;

        private LayoutInflater inflater;

        /**
         * Stored and returned by the accessors below. getView does not use it.
         */
        private int selectedPosition = -1;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public void update() {
            loading();
        }

        /**
         * Shows one extra add tile after the pending photos until there are nine. Example: 3
         * photos give 4 cells, while 9 photos give 9 cells and no add tile.
         */
        public int getCount() {
            if (Bimp.tempSelectBitmap.size() == 9) {
                return 9;
            }
            return (Bimp.tempSelectBitmap.size() + 1);
        }

        /**
         * The grid never asks for items, because getView reads Bimp.tempSelectBitmap directly by
         * position.
         */
        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * GridView Item设置
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell's ViewHolder from its tag, so each cell is inflated and
            // searched for its image view only once.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cell whose index equals the pending count shows the add icon, and every other
            // cell shows its pending bitmap.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position)
                        .getBitmap());
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created on the thread that builds the adapter, so notifyDataSetChanged runs on the UI
         * thread. It uses the activity's adapter field, which points to the newest adapter after
         * Init runs again.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * A worker thread raises Bimp.loadedCount one step at a time until it equals the pending
         * count, posting a refresh for each step and one more at the end. Example: with a count of
         * 0 and 3 photos, it posts 3 step messages and then the final one.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        if (Bimp.loadedCount == Bimp.tempSelectBitmap.size()) {
                            break;
                        } else {
                            Bimp.loadedCount += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }

                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    // 获取七牛Token
    public void getToken() {

        // The _sign parameter is the MD5 of the API key followed by the method name. The reply
        // arrives in ServiceResult under GETTOKEN.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
                + "getuploadtoken")));

        String url = "http://203.0.113.10/yyapi/common/getuploadtoken";

        new CallWebServicePost(UserInfoActivity.this, url, params, GETTOKEN)
                .start();
    }

    // 获取用户信息
    public void getUserDetails() {

        // The sign includes the uid after the method name, and the same uid is also sent as its
        // own parameter.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
                + "userinfo" + UserInfoUtil.uid)));

        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));

        String url = "http://203.0.113.10/yyapi/user/userinfo";

        new CallWebServicePost(UserInfoActivity.this, url, params, USERDETAILS)
                .start();

    }

    // 修改个人背景图
    public void modifyUserBack() {

        // Posts the URL from the last type "1" upload as the new background. Its reply is handled
        // under UPDATEUSERBACK.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
                + "updateuserinfo" + UserInfoUtil.uid)));

        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));

        params.add(new BasicNameValuePair("background", headimg));

        String url = "http://203.0.113.10/yyapi/user/updateuserinfo";

        new CallWebServicePost(UserInfoActivity.this, url, params,
                UPDATEUSERBACK).start();
    }

    // 修改动态图片
    public void modifyImages() {

        // The repeated "imgs[]" key sends an array: first every image the details reply listed,
        // then every URL from this batch.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
                + "updateuserinfo" + UserInfoUtil.uid)));

        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));

        for (int i = 0; i < imagesList.size(); i++) {

            params.add(new BasicNameValuePair("imgs[]", imagesList.get(i).get(
                    "image")));
        }

        for (int i = 0; i < uploadedImageUrls.size(); i++) {

            // The static images field ends up holding the last URL added to the request.
            images = uploadedImageUrls.get(i);
            params.add(new BasicNameValuePair("imgs[]", images));
        }

        String url = "http://203.0.113.10/yyapi/user/updateuserinfo";

        new CallWebServicePost(UserInfoActivity.this, url, params,
                UPDATEUSERIIMAGES).start();

    }

    // 修改个人签名
    public void putMysign() {

        // Posts the text returned by the signature editor. Its reply is routed under EDUCATION.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
                + "updateuserinfo" + UserInfoUtil.uid)));

        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));

        params.add(new BasicNameValuePair("signature", signname));

        String url = "http://203.0.113.10/yyapi/user/updateuserinfo?";

        new CallWebServicePost(UserInfoActivity.this, url, params, EDUCATION)
                .start();

    }

    /**
     * 回调函数
     */
    @Override
    public void ServiceResult(JSONObject jsonObject, int stateno) {
        // Dispatches each server reply by the code passed to CallWebServicePost. A "code" of
        // "2000" means success, and most failures show the reply's "message" in a toast.
        switch (stateno) {
            case EDUCATION:
                try {
                    if (jsonObject.getString("code").equals("2000")) {
                        Toast.makeText(getApplicationContext(), "修改个性签名成功", 1).show();
                        getUserDetails();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                jsonObject.getString("message"), 1).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case USERDETAILS:
                try {
                    // Clearing both lists first means a failed or partial parse never leaves
                    // entries from an earlier fetch on screen.
                    listems.clear();
                    imagesList.clear();
                    simpleAdapter.notifyDataSetChanged();
                    if (jsonObject.getString("code").equals("2000")) {

                        JSONObject json = new JSONObject(
                                jsonObject.getString("data"));

                        String imageURL = json.getString("headimg");

                        String sex = json.getString("sex");

                        // An empty headimg falls back to a default avatar chosen by sex, "0" for
                        // the man drawable and "1" for the woman drawable. Any other case loads
                        // the URL with Picasso behind a placeholder.
                        if (sex.equals("0") && imageURL.equals("")) {
                            mimage_user_photo
                                    .setBackgroundResource(R.drawable.avautar_man);

                        } else if (sex.equals("1") && imageURL.equals("")) {
                            mimage_user_photo
                                    .setBackgroundResource(R.drawable.avautar_woman);
                        } else {
                            Picasso.with(getApplicationContext())
                                    .load(imageURL)
                                    .placeholder(R.drawable.default_avautar)
                                    .into(mimage_user_photo);
                        }

                        String background = json.getString("background");// 背景图片

                        // An empty background shows the built-in image. Otherwise
                        // AsynchronizationImage loads the URL into the view.
                        if (json.getString("background").equals("")) {

                            mimage_background
                                    .setBackgroundResource(R.drawable.ic_bg);

                        } else {

                            AsynchronizationImage.LoadImage(background,
                                    mimage_background);
                        }

                        // 动态展示 是否有数据
                        try {
                            // The posted images come as a JSON array inside a string. If its first
                            // element is an empty string, the grid is cleared and hidden instead
                            // of filled.
                            if (!json.getString("imgs").equals("")) {

                                JSONArray jarr = new JSONArray(json.getString("imgs"));

                                if (!jarr.get(0).equals("")) {
                                    mgridview_images.setVisibility(View.VISIBLE);
                                    // 开始遍历
                                    for (int i = 0; i < jarr.length(); i++) {

                                        HashMap<String, String> map = new HashMap<String, String>();

                                        map.put("image", "" + jarr.get(i));

                                        imagesList.add(map);

                                    }
                                    imagesAdapter = new ImagesAdapter(this, imagesList);

                                    mgridview_images.setAdapter(imagesAdapter);

                                    imagesAdapter.notifyDataSetChanged();

                                    // 设置GrideView
                                    android.view.ViewGroup.LayoutParams params1 = mgridview_images
                                            .getLayoutParams();
                                    int itemWidth1 = (int) (80 * density);
                                    int spacingWidth1 = (int) (1 * density);

                                    // All images sit in one row, because the column count equals
                                    // the list size. The width is n cells plus n gaps plus 10px.
                                    // Example: at a density of 2.0 with 3 images, 3*160 + 3*2 + 10
                                    // = 496px.
                                    params1.width = imagesList.size() * itemWidth1
                                            + imagesList.size() * spacingWidth1 + 10;
                                    mgridview_images.setStretchMode(GridView.NO_STRETCH);
                                    mgridview_images.setNumColumns(imagesList.size());
                                    mgridview_images.setHorizontalSpacing(spacingWidth1);

                                    mgridview_images.setColumnWidth(itemWidth1);
                                    mgridview_images.setPadding(30, 0, 0, 0);
                                    mgridview_images.setLayoutParams(params1);

                                } else {
                                    imagesList.clear();
                                    imagesAdapter = new ImagesAdapter(this, imagesList);
                                    mgridview_images.setAdapter(imagesAdapter);
                                    imagesAdapter.notifyDataSetChanged();
                                    adapter.notifyDataSetChanged();
                                    simpleAdapter.notifyDataSetChanged();
                                    mgridview_images.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // Both an empty string and the literal text "null" count as not filled in,
                        // and show the gray placeholder.
                        if (json.getString("name").equals("")
                                || json.getString("name").equals("null")) {
                            mtext_truename.setText("(未填写)");
                            mtext_truename.setTextColor(Color.rgb(164, 164, 164));
                        } else {

                            mtext_truename.setText(json.getString("name"));
                        }

                        if (json.getString("nickname").equals("null") || json.getString("nickname").equals("")) {
                            mtext_usernickname.setText("(未填写)");
                            mtext_usernickname.setTextColor(Color.rgb(164, 164, 164));

                        } else {
                            mtext_usernickname
                                    .setText(json.getString("nickname"));
                        }

                        if (json.getString("schoolname").equals("null") || json.getString("schoolname").equals("")) {
                            mtext_userschool.setText("(未填写)");
                            mtext_userschool.setTextColor(Color.rgb(164, 164, 164));
                        } else {
                            mtext_userschool.setText(json.getString("schoolname"));
                        }

                        // Only the values "0" and "1" set an icon. Any other value leaves both sex
                        // icons as they were.
                        if (sex.equals("0")) {
                            mimg_sex.setBackgroundResource(R.drawable.ic_person_man);
                            mimage_sex.setBackgroundResource(R.drawable.ic_person_man);
                        } else if (sex.equals("1")) {
                            mimg_sex.setBackgroundResource(R.drawable.ic_person_woman);
                            mimage_sex.setBackgroundResource(R.drawable.ic_person_woman);
                        }

                        // A zero date also counts as an unset birthday, just like an empty string
                        // or "null".
                        if (json.getString("birthday").equals("0000-00-00") || json.getString("birthday").equals("") || json.getString("birthday").equals("null")) {

                            mtext_birthday.setText("(未填写)");
                            mtext_birthday.setTextColor(Color.rgb(164, 164, 164));
                        } else {
                            mtext_birthday.setText(json.getString("birthday"));
                        }

                        // The school row uses the same schoolname field and the same rule as
                        // mtext_userschool above.
                        if (json.getString("schoolname").equals("null") || json.getString("schoolname").equals("")) {

                            mtext_school.setText("(未填写)");
                            mtext_school.setTextColor(Color.rgb(164, 164, 164));
                        } else {
                            mtext_school.setText(json.getString("schoolname"));
                        }

                        if (json.getString("love").equals("") || json.getString("love").equals("null")) {
                            mtext_lovestate.setText("(未填写)");
                            mtext_lovestate.setTextColor(Color.rgb(164, 164, 164));
                        } else {

                            mtext_lovestate.setText(json.getString("love"));
                        }

                        try {

                            JSONArray jsonArray = new JSONArray(
                                    json.getString("interest"));

                            // Each interest becomes one map under "interest", the key that the
                            // SimpleAdapter binds to the text view.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> listem = new HashMap<String, Object>();

                                listem.put("interest", jsonArray.get(i));

                                listems.add(listem);

                            }
                            // An empty array shows the hint text in place of the grid, and a parse
                            // failure in the catch block below does the same.
                            if (jsonArray.length() == 0) {
                                textmyhobbyuser.setVisibility(View.VISIBLE);
                                mgrid_hobby.setVisibility(View.GONE);
                            } else {
                                textmyhobbyuser.setVisibility(View.GONE);
                                mgrid_hobby.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            textmyhobbyuser.setVisibility(View.VISIBLE);
                            mgrid_hobby.setVisibility(View.GONE);
                            e.printStackTrace();
                        }

                        if (json.getString("signature").equals("") ||
                                json.getString("signature").equals("null")) {

                            mtext_sign.setText("(未填写)");
                            mtext_sign.setTextColor(Color.rgb(164, 164, 164));
                        } else {
                            mtext_sign.setText(json.getString("signature"));
                        }

                    } else {
                        Toast.makeText(getApplicationContext(),
                                jsonObject.getString("message"), 1).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GETTOKEN:
                try {
                    // Stores the token that upload checks for. A failed fetch leaves the token
                    // empty, so the next upload attempt requests it again.
                    if (jsonObject.getString("code").equals("2000")) {

                        JSONObject jObject = new JSONObject(
                                jsonObject.getString("data"));
                        token = jObject.getString("token");

                    } else {
                        Toast.makeText(getApplicationContext(), "网络链接异常，请检查网络", 0).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case UPDATEUSERBACK:
                try {
                    // On success the dialog closes and the details are fetched again. On failure
                    // only a toast appears, and the loading dialog is not dismissed here.
                    if (jsonObject.getString("code").equals("2000")) {
                        loadingCommonDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "修改成功", 0).show();
                        getUserDetails();
                    } else {
                        Toast.makeText(getApplicationContext(), "失败", 0).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case UPDATEUSERIIMAGES:
                try {
                    // After the images are saved, this resets the shared picker state (the list,
                    // the loaded counter and the URL list) and sends the "data.broadcast.action"
                    // broadcast. Init then rebuilds the popup and the adapter, and the details are
                    // fetched again to show the new images.
                    if (jsonObject.getString("code").equals("2000")) {
                        Bimp.tempSelectBitmap.clear();
                        Bimp.loadedCount = 0;
                        Intent intent = new Intent(
                                "data.broadcast.action");
                        sendBroadcast(intent);
                        uploadedImageUrls.clear();
                        Toast.makeText(getApplicationContext(), "上传成功", 0).show();
                        loadingCommonDialog.dismiss();
                        bimap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.icon_addpic_unfocused);
                        Init();
                        getUserDetails();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                jsonObject.getString("message"), 0).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Resolves an Html image source by parsing it as a drawable resource id. The bounds are set to
     * the intrinsic size because Html does not size the drawables it gets, and a source that is
     * not an integer throws NumberFormatException.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);

            Drawable d = getResources().getDrawable(id);

            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

            return d;
        }

    };

    @Override
    protected void onPause() {
        // Frees the image loader's memory cache and the placeholder bitmap while the screen is in
        // the background. onCreate and the image-update success path decode bimap again.
        ImageLoader.getInstance().clearMemoryCache();
        bimap.recycle();
        super.onPause();
    }

    @Override
    public void Send(Object object) {

        // Handles the "refre" message from SendMessage by resizing the posted-images grid to the
        // current imagesList, and hides the grid when the list is empty.
        if (object.equals("refre")) {
            imagesAdapter.notifyDataSetChanged();

            if (imagesList.size() == 0) {

                mgridview_images.setVisibility(View.GONE);
            } else {
                // 设置GrideView
                android.view.ViewGroup.LayoutParams params1 = mgridview_images
                        .getLayoutParams();
                int itemWidth1 = (int) (80 * density);
                int spacingWidth1 = (int) (1 * density);

                // Here the width counts n-1 gaps instead of n. Example: at a density of 2.0 with 3
                // images, 3*160 + 2*2 + 10 = 494px.
                params1.width = imagesList.size() * itemWidth1
                        + (imagesList.size() - 1) * spacingWidth1 + 10;

                mgridview_images.setStretchMode(GridView.NO_STRETCH);
                mgridview_images.setNumColumns(imagesList.size());
                mgridview_images.setHorizontalSpacing(spacingWidth1);
                mgridview_images.setColumnWidth(itemWidth1);
                mgridview_images.setPadding(30, 0, 0, 0);
                mgridview_images.setLayoutParams(params1);

            }

        }

    }

}
