/*
 * Shows the videos stored under DCIM/Camera in a list, read from the media store through a
 * CursorLoader and kept current by a ContentObserver whose change messages restart that loader.
 * New recordings arrive three ways: an EventBus "updateVideo" event, a path left in the
 * "screenRecordPath" preference, or the static hand-off fields in ServiceUtils. Each is inserted
 * as a media store row, which the next reload picks up. Adapter button callbacks first store the
 * row index and file path in curPosition and curVideoUrl. The delete and rename dialogs, or the
 * play, clip, dub and share actions, then read those two fields.
 */
package com.eltavik.dailyscreen.tabpager;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.cysano.common.util.PermissionUtil;
import com.cysano.common.util.Preferences;
import com.tendcloud.tenddata.TCAgent;
import com.eltavik.dailyscreen.DemoApplication;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.activity.ClipVideoActivity;
import com.eltavik.dailyscreen.activity.PeiyinVideoActivity;
import com.eltavik.dailyscreen.activity.VideoplayerActivity;
import com.eltavik.dailyscreen.adapter.VideoAdapter;
import com.eltavik.dailyscreen.bean.VideolistBean;
import com.eltavik.dailyscreen.service.ScreenRecordService;
import com.eltavik.dailyscreen.utils.FileUtil;
import com.eltavik.dailyscreen.utils.FileUtils;
import com.eltavik.dailyscreen.utils.ServiceUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;
import com.eltavik.dailyscreen.utils.ZhugeIoEvent;
import com.eltavik.dailyscreen.views.MyRecyclerview;

import gdut.bsx.share2.Share2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements VideoAdapter.ButtonInterface so that row buttons call back into this fragment. Most
 * callbacks record their position and path first, and the dialogs they open read them back only
 * when a button is pressed.
 */
public class VideoTabPager extends Fragment implements VideoAdapter.ButtonInterface {

    // Loader id，当前只用ID_APP查询DCIM/Camera下的视频
    public static final int ID_ALL = 0;
    /**
     * The id used with restartLoader and the only id onCreateLoader builds a loader for; any other
     * id gets null. It is scoped to the host activity's loader manager, so no other loader in that
     * activity may use it.
     */
    public static final int ID_APP = 1;
    /**
     * onActivityResult reloads the list only for this request code, and only when storage
     * permissions are granted.
     */
    public static final int EDIT_RECORD_CODE = 15;
    /**
     * Index into data of the row last acted on. setLongTime, the delete dialog and the rename
     * dialog all read it.
     */
    int curPosition;
    String curVideoUrl;
    LinearLayoutManager linearLayoutManager;
    MyRecyclerview recyclerView;
    VideoAdapter videoAdapter;
    /**
     * Columns are referred to by index elsewhere: 0 id, 1 display name, 2 path, 3 size, 4
     * duration, 6 date added. Reordering or inserting entries changes which column each of those
     * reads.
     */
    private final String[] VIDEO_COLUMNS = {MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,//名
            MediaStore.Video.Media.DATA, //绝对路径
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE,//Mime类型：
            MediaStore.Video.Media.DATE_ADDED//添加时间
    };
    private static final String TAG = "VideoTabPager -- ";

    /**
     * Loader 返回的数据，data为总数据，oList为备份数据
     */
    List<VideolistBean> data = new ArrayList<VideolistBean>();
    /**
     * Filled and cleared in step with data by onLoadFinished, so both always hold the same beans.
     */
    List<VideolistBean> oList = new ArrayList<VideolistBean>();
    private RelativeLayout morenLayout;
    ProgressBar progressBar;
    BaseAnimatorSet mBasIn;
    BaseAnimatorSet mBasOut;

    /**
     * Order is significant: the item click switch in NormalListDialog treats position 0 as delete
     * and 1 as rename.
     */
    ArrayList<DialogMenuItem> mMenuItems = new ArrayList<>();
    AlertDialog.Builder alertDialogBuilder;
    EditText contentView;
    AlertDialog alertDialog;
    AlertDialog.Builder confirmBuilder;
    AlertDialog confirmDialog;

    FrameLayout fl_help;//帮助
    ImageView iv_close;//关闭引导图
    ImageView iv_close2;
    SharedPreferences config;
    /**
     * In-memory copy of the "ifGuide" flag from the "config" preferences. While it is false,
     * onLoadFinished may show the guide overlay.
     */
    boolean ifGuide;
    String path;//视频文件的绝对路径
    String fileName;//视频文件名称
    /**
     * Shared by every insertion path. The "screenRecordPath" branch in onCreateView puts whatever
     * this holds at that moment, which is null until an event or the ServiceUtils hand-off has set
     * it.
     */
    String duration;//视频时常
    /**
     * Registered at most once, guarded by the null check in init and setUserVisibleHint, and
     * unregistered in onDestroy. It is also passed to every notifyChange call as the originating
     * observer.
     */
    private MyContentObserver myContentObserver;
    private AlertDialog daandialog;
    public ImageView iv_help;
    public LinearLayout ll_caijian1;
    public LinearLayout ll_caijian2;

    /**
     * Runs on the main thread. It acts only on "updateVideo" and only when both storage
     * permissions are held. Without them the event is dropped rather than queued.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        if (messageEvent.getMessage().equals("updateVideo")) {
            if (PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {


                // Expects at least three entries in the order path, name, duration; a shorter
                // array throws here. A null duration is still put, and only a null path or name
                // skips the insert.
                String[] fileStrs = messageEvent.getFiles();
                path = fileStrs[0];//视频文件的绝对路径
                fileName = fileStrs[1];//视频文件名称
                duration = fileStrs[2];//视频时常
                if (path != null && fileName != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(VIDEO_COLUMNS[1], fileName);
                    contentValues.put(VIDEO_COLUMNS[2], path);
                    contentValues.put(VIDEO_COLUMNS[4], duration);
                    insertContentProvider(contentValues);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_video, null);
        init(layout);
        // Registered here and unregistered in onDestroy. The view is made again when the pager
        // drops and restores it, while the fragment, still registered, lives on.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A path is left in preferences only while the recording service is stopped. It is cleared
        // before the insert so that the same file is not inserted again on the next view creation.
        // The name comes from FileUtils.getFileNameNoEx and the duration from the shared field.
        if (!ServiceUtils.isServiceRunning(getContext(), ScreenRecordService.class.getName())) {
            String path = Preferences.getSharedPreference().getValue("screenRecordPath", "");
            if (!path.equals("")) {
                Preferences.getSharedPreference().putValue("screenRecordPath", "");

                ContentValues contentValues = new ContentValues();
                contentValues.put(VIDEO_COLUMNS[1], FileUtils.getFileNameNoEx(path));
                contentValues.put(VIDEO_COLUMNS[2], path);
                contentValues.put(VIDEO_COLUMNS[4], duration);
                insertContentProvider(contentValues);
            }
        }
        // ServiceUtils.isFinish and fileStrs act as a one-shot hand-off. Both are reset after use,
        // even when fileStrs was null, so a recording is inserted at most once from here.
        if (ServiceUtils.isFinish) {
            if (ServiceUtils.fileStrs != null) {
                String[] fileStrs = ServiceUtils.fileStrs;
                path = fileStrs[0];//视频文件的绝对路径
                fileName = fileStrs[1];//视频文件名称
                duration = fileStrs[2];//

                if (path != null && fileName != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(VIDEO_COLUMNS[1], fileName);
                    contentValues.put(VIDEO_COLUMNS[2], path);
                    contentValues.put(VIDEO_COLUMNS[4], duration);
                    insertContentProvider(contentValues);
                }
            }

            ServiceUtils.isFinish = false;
            ServiceUtils.fileStrs = null;
        }
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Wires the views and the adapter, builds the dialog animations and the menu, and sets up the
     * help dialog and the guide. The observer is registered and the first load started only if
     * both storage permissions are already granted. Otherwise onResume or setUserVisibleHint
     * starts the load later.
     */
    private void init(View layout) {
        morenLayout = layout.findViewById(R.id.morenLayout);
        progressBar = layout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        recyclerView = layout.findViewById(R.id.video_list);
        recyclerView.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // data is never reassigned, only cleared and refilled by onLoadFinished before
        // notifyDataSetChanged. Whatever the adapter received here therefore stays the list being
        // updated.
        videoAdapter = new VideoAdapter(getContext(), data);
        recyclerView.setAdapter(videoAdapter);
        // 各个Button 点击事件通过下面接口传递给Fragment处理，
        videoAdapter.setBtnInterface(this);
        iv_help = layout.findViewById(R.id.iv_help);


        // Show and dismiss animations handed to NormalListDialog. Each application loads the
        // animation resource afresh against the current context.
        mBasIn = new BaseAnimatorSet() {
            @Override
            public void setAnimation(View view) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.base_dialog_in);
                view.startAnimation(animation);
            }
        };
        mBasOut = new BaseAnimatorSet() {
            @Override
            public void setAnimation(View view) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.base_dialog_out);
                view.startAnimation(animation);
            }
        };


        // Must run before any NormalListDialog is built, since that dialog reads mMenuItems.
        listData();
        iv_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showHelp();
            }
        });
        initShareHelp(layout);
        // Without both permissions, neither the observer nor the loader starts here.
        if (PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (myContentObserver == null) {
                myContentObserver = new MyContentObserver(handler);
                getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, myContentObserver);
            }
            shuaxinview();
        }

    }

    /**
     * Builds the dialog once and caches it in daandialog, then shows the cached one on later
     * calls. The text names the same DCIM/Camera folder the loader filters on. Tapping the text
     * dismisses the dialog.
     */
    private void showHelp() {
        if (daandialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View dview = LayoutInflater.from(getActivity()).inflate(R.layout.daandialog, null);
            TextView tv_daan = dview.findViewById(R.id.tv_daan);

            builder.setView(dview);

            String appDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
            tv_daan.setText("文件路径:" + appDir + "\n或在 手机自带相册 内查看");

            tv_daan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (daandialog.isShowing()) {
                        daandialog.dismiss();
                    }

                }
            });
            daandialog = builder.create();
            // Made transparent so that only the inflated layout's own background is drawn.
            // getWindow is called after create, when the dialog's window exists.
            daandialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        }
        daandialog.show();
    }

    public long getRingDuring(String path) {
        long duration = 0;
        Log.e("ScreenRecordService", "duration=" + duration);
        return duration;
    }

    /**
     * Writes the duration into the media store row whose _ID matches data[curPosition]. The id is
     * an int, so concatenating it into the selection needs no quoting. A curPosition outside data
     * throws.
     */
    public void setLongTime(String longTime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DURATION, longTime);
        updateContentProvider(values, VIDEO_COLUMNS[0] + "=" + data.get(curPosition).getId(), null);
    }

    /**
     * restartLoader drops any load in progress and queries again. The guard makes calls that
     * arrive after the fragment has left its activity do nothing.
     */
    public void shuaxinview() {
        if (isAdded() && getActivity() != null && mLoaderCallback != null)

            getActivity().getSupportLoaderManager().restartLoader(ID_APP, null, mLoaderCallback);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(TAG, "setUserVisibleHint: ");
        //setUserVisibleHint是在onCreate之前调用的，有可能在任意的生命周期之前，所以这里需要判断Fragment的生命周期是否处于onCreate之后
        if (isVisibleToUser && getActivity() != null && mLoaderCallback != null) {
            if (PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

                getActivity().getSupportLoaderManager().restartLoader(ID_APP, null, mLoaderCallback);
                if (myContentObserver == null) {
                    myContentObserver = new MyContentObserver(handler);
                    getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, myContentObserver);
                    shuaxinview();
                }
            }
        }
    }

    /**
     * VideoAdapter 各个Button操作接口实现，具体操作是在Fragment通过回调解决
     *
     * @param position 当前操作item的位置
     * @param videoUrl 当前操作Item文件的路径
     */
    @Override
    public void moreOperationBtnSelected(int position, String videoUrl) {
        // Only stores the row, then opens the option menu. The chosen action reads curPosition and
        // curVideoUrl later, when it is clicked.
        curPosition = position;
        curVideoUrl = videoUrl;
        NormalListDialog();
    }

    /**
     * A new list dialog is built on each call. Click positions map onto mMenuItems, and the dialog
     * is dismissed after any choice, including positions outside the switch.
     */
    private void NormalListDialog() {
        final NormalListDialog dialog = new NormalListDialog(getActivity(), mMenuItems);
        dialog.title(getResources().getString(R.string.qingxuanze))
                .showAnim(mBasIn)
                .titleBgColor(getResources().getColor(R.color.title_bar_color))
                .itemTextColor(Color.parseColor("#303030"))
                .itemTextSize(14)
                .dismissAnim(mBasOut)
                .show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                            deleteVideoDialog();
                        break;
                    case 1:
                        // The rename dialog and its EditText are created once and reused. Here the
                        // full file name, extension included, is shown with the cursor at its end,
                        // unlike reNameFile(int, String), which strips ".mp4".
                        if (alertDialogBuilder == null) {
                            createAlertDialog();
                        }
                        //清空
                        contentView.getText().clear();
                        contentView.setText(data.get(curPosition).getFilename());
                        //设置光标的位置
                        contentView.setSelection(data.get(curPosition).getFilename().length());
                        alertDialog.show();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
    }

    private void shareFile(String path) {
        Uri imageContentUri = FileUtil.getImageContentUri(getActivity(), new File(path));
        new Share2.Builder(getActivity())
                .setContentType("*/*")//大部分格式
                .setShareFileUri(imageContentUri)
                .setTitle("分享视频")
                .build()
                .shareBySystem();
    }

    private void listData() {
        mMenuItems.clear();
        mMenuItems.add(new DialogMenuItem("删除", R.drawable.ic_delete));
        mMenuItems.add(new DialogMenuItem("重命名", R.drawable.ic_rename));
    }

    /**
     * 向媒体库插入视频记录，并通知观察者刷新列表
     */
    void insertContentProvider(ContentValues contentValues) {
        // Hides the empty-state layout at once instead of waiting for the reload. It needs the
        // fragment attached, since getActivity supplies the resolver.
        getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (morenLayout.getVisibility() == View.VISIBLE) {
            morenLayout.setVisibility(View.GONE);
        }
        getActivity().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, myContentObserver);
    }

    /**
     * The selection and selectionArgs are passed through unchanged, so the caller decides which
     * rows are touched. A null selection would update every video row.
     */
    void updateContentProvider(ContentValues contentValues, String selection, String[] selectionArgs) {
        getActivity().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues, selection, selectionArgs);
        getActivity().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, myContentObserver);
    }

    /**
     * MediaScannerConnection.scanFile是android为了通知数据库更新，也就是我们的Gallery。
     * 如果我们需要显示最新的文件夹下的数据，那么需要使用MediaScannerConnection.scanFile。
     * 原理上MediaScannerConnection.scanFile是通知后台去更新Gallery资源库。
     */
    private void updateGallery(String filename) {
        // The scan runs asynchronously, and the completion callback only logs the path and the
        // resulting Uri.
        MediaScannerConnection.scanFile(getContext(),
                new String[]{filename}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    void deleteContentProvider(String selection, String[] selectionArgs) {
        // Removes only the media store row; the file itself is deleted separately by the caller.
        getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
        getActivity().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, myContentObserver);
    }

    /**
     * 删除curVideoUrl对应录屏文件的确认弹窗
     */
    private void deleteVideoDialog() {

            // Built once and reused. The positive button reads curVideoUrl and curPosition at
            // click time, so it acts on whichever row was chosen last. The row is removed only
            // after FileUtil.deleteAnFile reports success, and the row is matched by the _ID taken
            // from data[curPosition].
            if (confirmBuilder == null) {
                confirmBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialog2);
                confirmBuilder.setTitle(R.string.confirm_delete_video)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (FileUtil.deleteAnFile(curVideoUrl)) {
                                    deleteContentProvider(VIDEO_COLUMNS[0] + "=?", new String[]{String.valueOf(data.get(curPosition).getId())});
                                    ZhugeIoEvent.getInstance().startEvent("14");
                                    shuaxinview();
                                    Toast.makeText(getContext(), curVideoUrl + getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), curVideoUrl + getString(R.string.delete_failure), Toast.LENGTH_SHORT).show();
                                }                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(true);
                confirmDialog = confirmBuilder.create();
            }
            confirmDialog.show();
        }

    /**
     * 创建重名名弹窗
     */
    private void createAlertDialog() {
        // One builder, dialog and EditText serve every rename. The positive handler reads
        // curVideoUrl and the typed text each time it runs.
        alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
        contentView = (EditText) getActivity().getLayoutInflater().inflate(R.layout.view_rename_operate, null);
        alertDialogBuilder.setView(contentView).setTitle(getString(R.string.file_rename_title)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String inputName = contentView.getText().toString();
                // Only an exactly empty string is rejected; text made only of spaces goes on to
                // FileUtil.reNameFile.
                if (!inputName.equals("")) {
                    // Result codes from FileUtil.reNameFile as handled here: -1 means the name is
                    // taken, 0 shows the same-name failure message, 1 means success. Any other
                    // value shows nothing.
                    int result = FileUtil.reNameFile(curVideoUrl, contentView.getText().toString());
                    if (result == -1) {
                        Toast.makeText(getContext(), "已存在相同名称文件,请重新命名", Toast.LENGTH_SHORT).show();
                    } else if (result == 0) {
                        Toast.makeText(getContext(), R.string.rename_failure_same_name, Toast.LENGTH_SHORT).show();

                    } else if (result == 1) {
                        // The new path is rebuilt as FileUtil.getAppDir() + name + ".mp4" (a typed
                        // ".mp4" not doubled, as reNameFile does). Both
                        // the new and the old path are scanned so the media store picks up the new
                        // file and the old one's absence.
                        String newPath = FileUtil.getAppDir() + File.separator + contentView.getText().toString().replaceAll("\\.mp4$", "") + ".mp4";
                        updateGallery(newPath);
                        updateGallery(data.get(curPosition).getFilepath());
                        Toast.makeText(getContext(), R.string.rename_success, Toast.LENGTH_SHORT).show();
                        ZhugeIoEvent.getInstance().startEvent("16");

                    }
                } else {
                    Toast.makeText(getContext(), R.string.input_empty, Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setCancelable(true);
        alertDialog = alertDialogBuilder.create();
    }

    // 查看录屏视频，跳转到播放页面

    @Override
    public void playVideo(String videoId, String videoUrl) {
        // A missing file is ignored silently, with no message. Both the path and the media store
        // id go to the player activity.
        if (new File(videoUrl).exists()) {

            Log.e(TAG, "playVideo -- videoUrl " + videoUrl);
            TCAgent.onEvent(getContext(), "播放视频");
            ZhugeIoEvent.getInstance().startEvent("15");

            Intent playIntent = new Intent(getActivity(), VideoplayerActivity.class);
            playIntent.putExtra("url", videoUrl);
            playIntent.putExtra("videoId", videoId);
            startActivity(playIntent);
        }
    }

    @Override
    public void editFile(int position, String videoUrl) {
        curPosition = position;
        curVideoUrl = videoUrl;
        // Like playVideo, it does nothing when the path is null or the file is gone. The clip
        // activity is started without a result request.
        if (curVideoUrl != null && new File(curVideoUrl).exists()) {
            TCAgent.onEvent(getContext(), "裁剪视频");
            Intent intent = new Intent(getContext(), ClipVideoActivity.class);
            intent.putExtra("videoPath", videoUrl);
            startActivity(intent);

        }
    }

    @Override
    public void peiyinVideo(int position, String videoUrl, String videoId) {
        curPosition = position;
        curVideoUrl = videoUrl;
        // Passes both the path and the media store id to the dubbing activity, under the keys
        // "videoPath" and "videoId".
        if (curVideoUrl != null && new File(curVideoUrl).exists()) {
            TCAgent.onEvent(getContext(), "视频配音");
            Intent intent = new Intent(getContext(), PeiyinVideoActivity.class);
            intent.putExtra("videoPath",videoUrl);
            intent.putExtra("videoId",videoId);
            startActivity(intent);
        }
    }

    @Override
    public void reNameFile(int position, String videoUrl) {
        curPosition = position;
        curVideoUrl = videoUrl;
        if (alertDialogBuilder == null) {
            createAlertDialog();
        }
        //清空
        contentView.getText().clear();
        // Keeps the text before the first ".mp4". For example, "rec.mp4" gives "rec" and
        // "a.mp4.mp4" gives "a". For "rec.avi", indexOf returns -1, substring throws, and the
        // catch falls back to the full name. When the position is stale, the field stays cleared
        // and the dialog opens empty.
        if (curPosition>=0&&data.size()>curPosition){//防止数组越界、看是否item还在
            String name=null;
            try {
                name=data.get(curPosition).getFilename().substring(0,data.get(curPosition).getFilename().indexOf(".mp4"));
            } catch (Exception e) {
                e.printStackTrace();
                 name=data.get(curPosition).getFilename();
            }
            contentView.setText(name);
            //设置光标的位置
            contentView.setSelection(name.length());
        }
        alertDialog.show();
    }

    @Override
    public void deleteFile(int position, String videoUrl) {
        curPosition = position;
        curVideoUrl = videoUrl;
        deleteVideoDialog();
    }

    /**
     * 通过Loader 加载DCIM/Camera下的视频数据
     */
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    CursorLoader cursorLoader = null;

                    // LIKE with "%" on both sides matches any path that contains the DCIM/Camera/
                    // segment. That includes files in subfolders such as DCIM/Camera/sub/x.mp4.
                    // Rows are sorted by date added, newest first.
                    if (id == ID_APP) {
                        String selection = VIDEO_COLUMNS[2] + " LIKE ? ";
                        String[] selectionArgs = {"%" + Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "%"};
                        try {
                            cursorLoader = new CursorLoader(
                                    getActivity(),
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    VIDEO_COLUMNS,
                                    selection,
                                    selectionArgs,
                                    VIDEO_COLUMNS[6] + " DESC");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return cursorLoader;
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                    // Rebuilds both lists from scratch on every load. Rows whose file no longer
                    // exists on disk are skipped, so deleted files vanish from the list even if
                    // their media store row remains.
                    data.clear();
                    oList.clear();
                    if (cursor != null) {
                        // The loader owns the cursor and hands the same one back when the activity
                        // starts again, so it is read from its start and left open.
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[2]));
                            if (new File(path).exists()) {
                                VideolistBean listBean = new VideolistBean();
                                // Both ids come from the same _ID column, read once as an int and
                                // once as a string. setLongTime and the delete selection use the
                                // int, and the player and dubbing activities get the string.
                                listBean.setId(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[0])));
                                listBean.setVideoId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                                listBean.setFilename(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[1])));//获取视频名称
                                Log.d(TAG, "onLoadFinished,name ========" + cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[1])));
                                Log.d(TAG, "onLoadFinished,name2222 ========" + listBean.getFilename());

                                listBean.setFilepath(path);
                                // DURATION is in milliseconds and SIZE in bytes.
                                // TimeUtil.minisec2time and formatShortFileSize turn them into
                                // display text.
                                listBean.setDuration(TimeUtil.minisec2time(cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[4]))));
                                listBean.setFileSize(Formatter.formatShortFileSize(getActivity(), cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[3]))));
                                // DATE_ADDED is stored in seconds; the multiplication by 1000
                                // gives the milliseconds DateUtils expects. For example, 1,000,000
                                // becomes 1,000,000,000 ms.
                                String dateModifiedUtil = DateUtils.formatDateTime(getActivity(), cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[6])) * 1000, DateUtils.FORMAT_SHOW_DATE);
                                listBean.setDateModified(dateModifiedUtil);
                                data.add(listBean);
                                oList.add(listBean);

                            }
                            Log.i(TAG, "onLoadFinished: " + cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[2])));
                        }
                    }
                    if (videoAdapter != null) {
                        videoAdapter.notifyDataSetChanged();
                    }

                    if (data.size() > 0) {
                        morenLayout.setVisibility(View.GONE);
                    } else {
                        morenLayout.setVisibility(View.VISIBLE);

                    }
                    // The guide appears only when there is at least one video and fl_help was
                    // bound. initShareHelp binds it only while the guide had not been seen. The
                    // preference is re-read because the overlay's buttons can save the flag
                    // without updating the field.
                    if (!ifGuide && data.size() > 0) {
                        if (fl_help != null) {//有残留
                            config = DemoApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
                            ifGuide = config.getBoolean("ifGuide", false);
                            if (!ifGuide) {
                                fl_help.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            };

    /**
     * 媒体库变化时由MyContentObserver发送消息，在此刷新列表
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    if (PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        shuaxinview();
                    }

                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well. No override is
            // shown for it.
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        if (PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            shuaxinview();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (requestCode == EDIT_RECORD_CODE) {
                shuaxinview();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The observer was registered on the activity's resolver, so the activity must still be
        // reachable here. Both unregister calls come before super.onDestroy.
        if (myContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(myContentObserver);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void shareFile(int position, String videoUrl) {
        // Stores the row like the other callbacks, although sharing only uses the path passed in.
        curPosition = position;
        curVideoUrl = videoUrl;
        shareFile(videoUrl);
        TCAgent.onEvent(getContext(), "分享视频");
        ZhugeIoEvent.getInstance().startEvent("13");
    }

    /**
     * Loads the guide flag and binds the overlay only if the guide was not yet seen; otherwise
     * fl_help stays null, which onLoadFinished checks. Each dismiss path saves the flag with
     * commit, which writes synchronously. iv_close only moves from the first step to the second
     * and leaves the overlay visible.
     */
    private void initShareHelp(View layout) {
        config = DemoApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        ifGuide = config.getBoolean("ifGuide", false);
        if (!ifGuide) {
            fl_help = layout.findViewById(R.id.fl_help);
            iv_close = layout.findViewById(R.id.iv_close);
            iv_close2 = layout.findViewById(R.id.iv_close2);
            ll_caijian1 = layout.findViewById(R.id.ll_caijian1);
            ll_caijian2 = layout.findViewById(R.id.ll_caijian2);
            fl_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.edit().putBoolean("ifGuide", true).commit();
                    fl_help.setVisibility(View.GONE);

                }

            });
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_caijian1.setVisibility(View.GONE);
                    ll_caijian2.setVisibility(View.VISIBLE);
                    config.edit().putBoolean("ifGuide", true).commit();


                }
            });
            iv_close2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.edit().putBoolean("ifGuide", true).commit();
                    ifGuide = true;
                    fl_help.setVisibility(View.GONE);

                }
            });


        }
    }

    /**
     * Inner, non-static observer that does no reloading itself. Each change is forwarded as
     * message 11 to the handler. Passing the handler to super makes onChange run on that handler's
     * looper.
     */
    public class MyContentObserver extends ContentObserver {
        private Handler handler;

        public MyContentObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.e("onChange:", "------------");
            handler.sendEmptyMessage(11);
        }
    }


}
