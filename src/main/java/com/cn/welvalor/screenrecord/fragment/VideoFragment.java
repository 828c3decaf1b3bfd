/*
 * Lists the MP4 recordings in the records folder and lets the user play, share, rename or delete
 * each one, or delete and concatenate several at once. onRefresh scans the folder on an IO thread,
 * builds MP4Info entries with cached thumbnails, sorts them newest first and loads them into
 * mp4InfoList on the main thread. The adapter is created once over that same list object and is
 * afterwards only notified. Finished recordings arrive through the screen-recorder callback or an
 * EventBus event, and showNewRecord puts them at the top. The bottom bar's visibility acts as the
 * selection-mode flag that decides what a row tap does.
 */
package com.cn.welvalor.screenrecord.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.galnenia.dragrecyclerview.DragRecyclerView;
import cn.galnenia.dragrecyclerview.HoldTouchHelper;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.welvalor.screenrecord.BaseFragment;
import com.cn.welvalor.screenrecord.MyApp;
import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.activity.VideoCtrlActivity;
import com.cn.welvalor.screenrecord.activity.VideoPlayActivity;
import com.cn.welvalor.screenrecord.adp.SelectConcatOrderAdp;
import com.cn.welvalor.screenrecord.adp.VideoRecordsAdp;
import com.cn.welvalor.screenrecord.bean.MP4Info;
import com.cn.welvalor.screenrecord.common.CommonEvent;
import com.cn.welvalor.screenrecord.common.record.OnScreenRecordListener;
import com.cn.welvalor.screenrecord.util.FileUtil;
import com.cn.welvalor.screenrecord.util.IRecyclerViewUtil;
import com.cn.welvalor.screenrecord.util.ToastUtil;
import com.cn.welvalor.screenrecord.util.Util;
import com.cn.welvalor.screenrecord.util.ValidatorUtil;
import com.cn.welvalor.screenrecord.util.VideoEditorUtil;
import com.cn.welvalor.screenrecord.view.AlertWidget;
import com.cn.welvalor.screenrecord.view.CustomProgressDialog;
import com.lansosdk.videoeditor.OnVideoEditorProgressListener;
import com.lansosdk.videoeditor.VideoEditor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener,
        BaseQuickAdapter.OnItemChildClickListener,BaseQuickAdapter.OnItemClickListener,OnScreenRecordListener{

    /**
     * Bottom-bar actions, shown only in selection mode; txtSelectAll's current label also decides
     * which way the select-all toggle goes.
     */
    private TextView txtSelectAll,txtConcat,txtDel;
    /**
     * Its visibility is the only record of selection mode: VISIBLE means rows are being checked,
     * GONE means a tap opens the player.
     */
    private View lltBottom;
    private IRecyclerView recyclerViewRecords;
    /**
     * Created lazily by the first onRefresh or showNewRecord result, then reused and only
     * notified.
     */
    private VideoRecordsAdp adpVideoRecords;
    /**
     * Shared dialog for the per-row delete and rename prompts, created on first use and kept for
     * later prompts.
     */
    private AlertWidget alertWidgetCtrl;
    /**
     * The one list the adapter is built over, so it is emptied and refilled in place rather than
     * replaced, to keep the adapter and this field pointing at the same entries.
     */
    private List<MP4Info> mp4InfoList;

    @Override
    protected int onGetChildView() {
        return R.layout.fragment_video;
    }

    @Override
    protected void onBindChildViews() {
        recyclerViewRecords = findViewById(R.id.recyclerViewRecords);
        lltBottom = findViewById(R.id.lltBottom);
        txtSelectAll = findViewById(R.id.txtSelectAll);
        txtConcat = findViewById(R.id.txtConcat);
        txtDel = findViewById(R.id.txtDel);
    }

    @Override
    protected void onBindChildListeners() {
        // The title's right-hand text acts as the button that switches between normal and
        // selection mode.
        getTxtTitleRight().setOnClickListener(this);
        txtSelectAll.setOnClickListener(this);
        txtConcat.setOnClickListener(this);
        txtDel.setOnClickListener(this);
        // Pull-to-refresh calls onRefresh on this fragment, which rescans the whole folder.
        recyclerViewRecords.setOnRefreshListener(this);
    }

    @Override
    protected void onChildViewCreated() {
        setTitleTxt(R.string.txt_video);
        setTxtTitleRight(R.string.txt_select);
        IRecyclerViewUtil.setVerticalLinearLayoutManager(getContext(),recyclerViewRecords);
    }

    @Override
    public void onVisible() {
        // The first-load flag makes the scan and both registrations happen once, on the first
        // visible pass after the views exist. They are undone in onDestroy.
        if(recyclerViewRecords != null && isFirstLoad()){
            setFirstLoad(false);
            showBar();
            onRefresh();
            // From here on, finished recordings reach onDoneRecord and the EventBus event reaches
            // onCommonEvent.
            MyApp.getInstance().getScreenRecorder().addOnScreenRecordListener(this);
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onReloadData(boolean isRefresh) {

    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Emits one fully built list and never calls onComplete. The Observer uses only onNext and
        // onError.
        Observable.create(new ObservableOnSubscribe<List<MP4Info>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MP4Info>> e) throws Exception {
                // Work inside subscribe runs on an IO thread because of subscribeOn below, so the
                // file scan and thumbnail decoding stay off the UI thread.
                List<File> mp4List = FileUtil.getInstance().getMP4FilesByFolder(FileUtil.getInstance().getRecordsPathName());
                List<MP4Info> mp4InfoList = new ArrayList<>();
                for (File file : mp4List) {
                    // Each file has its own try, so one unreadable file is logged and skipped and
                    // the rest still load.
                    try {
                        long duration = Util.getPlayDuration(file.getAbsolutePath());
                        // A duration of 0 is treated as unusable and the file is left out of the
                        // list entirely.
                        if(duration != 0){
                            //保存缩略图
                            String imgPath = Util.getVideoImgPath(file.lastModified());
                            // Thumbnails are cached on disk, keyed by the video's lastModified
                            // time, so a frame is only decoded once per file. Rename and delete
                            // must use the same key.
                            if (!new File(imgPath).exists()) {
                                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                                Util.saveBitmap(bitmap, imgPath);
                            }

                            MP4Info mp4Info = new MP4Info(Util.formatVideoNameByFile(file.getName()),
                                    file.getAbsolutePath(), imgPath, duration,file.lastModified(),file.length());
                            mp4InfoList.add(mp4Info);
                        }
                    }catch (Exception exp){
                        exp.printStackTrace();
                    }
                }
                //降序
                Collections.sort(mp4InfoList,new Comparator<MP4Info>(){
                    @Override
                    public int compare(MP4Info o1, MP4Info o2) {
                        //时间大的，排序高
                        return Long.compare(o2.getLastModify(), o1.getLastModify());
                    }
                });
                e.onNext(mp4InfoList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<MP4Info>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MP4Info> newList) {
                        recyclerViewRecords.setRefreshing(false);
                        // Clearing and refilling the existing list keeps the adapter's backing
                        // list valid. Assigning newList directly would leave the adapter showing
                        // the old entries.
                        if (mp4InfoList == null) {
                            mp4InfoList = new ArrayList<>();
                        }else{
                            mp4InfoList.clear();
                        }
                        mp4InfoList.addAll(newList);
                        if (adpVideoRecords == null) {
                            adpVideoRecords = new VideoRecordsAdp(mp4InfoList,VideoFragment.this);
                            adpVideoRecords.setEmptyView(IRecyclerViewUtil.getEmptyView(getContext(),R.string.txt_empty_video));
                            adpVideoRecords.setOnItemChildClickListener(VideoFragment.this);
                            adpVideoRecords.setOnItemClickListener(VideoFragment.this);
                            recyclerViewRecords.setIAdapter(adpVideoRecords);
                        } else {
                            adpVideoRecords.notifyDataSetChanged();
                        }
                        // Hides the progress bar shown by onVisible. Pull-to-refresh runs also
                        // pass through here.
                        closeBar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Util.log("e:"+e.getMessage());
                        recyclerViewRecords.setRefreshing(false);
                        closeBar();
                        ToastUtil.show("出错了，请下拉刷新重试！");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The list reports positions two higher than the data index, so position 2 reads entry 0.
        // onItemClick uses the same offset.
        final MP4Info mp4Info = (MP4Info)adapter.getItem(position - 2);

        if(mp4Info != null){
            switch (view.getId()) {
                case R.id.imgDel:
                    if (alertWidgetCtrl == null) {
                        alertWidgetCtrl = new AlertWidget(getContext());
                    }
                    alertWidgetCtrl.showHintMsg(null, "确定删除视频（" + mp4Info.getName() + "）？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertWidgetCtrl.close();
                            // The list entry is removed and the view updated before the files are
                            // deleted, so the row disappears even if a delete fails.
                            if(mp4InfoList != null){
                                mp4InfoList.remove(mp4Info);
                            }
                            if(adpVideoRecords != null){
                                adpVideoRecords.notifyDataSetChanged();
                            }
                            // The thumbnail is deleted before the video because its path is
                            // derived from the video's lastModified. Once the video is gone,
                            // File.lastModified returns 0 and the thumbnail path could not be
                            // derived.
                            File file = new File(mp4Info.getPath());
                            //删除图片
                            try {
                                new File(Util.getVideoImgPath(file.lastModified())).delete();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            //删除源
                            file.delete();
                        }

                    });
                    break;
                case R.id.imgRename:
                    if (alertWidgetCtrl == null) {
                        alertWidgetCtrl = new AlertWidget(getContext());
                    }
                    alertWidgetCtrl.showEdit("重命名", mp4Info.getName(), 22, new AlertWidget.OnEditTextContentChangedListener() {
                        @Override
                        public void onEditTextContentChanged(String content) {
                            // Rejects empty names and names already taken in the records folder,
                            // and leaves the dialog open so the user can correct the name.
                            if (!ValidatorUtil.isValidString(content)) {
                                ToastUtil.show(getString(R.string.error_empty_video_name));
                            } else if (Util.isVideoExist(content)) {
                                ToastUtil.show(getString(R.string.error_video_name_exist));
                            } else {
                                alertWidgetCtrl.close();
                                File file = new File(mp4Info.getPath());
                                // The new name always gets the .mp4 extension inside the records
                                // folder. For example, "trip" becomes recordsPath/trip.mp4.
                                File fileDest = new File(FileUtil.getInstance().getRecordsPathName() + "/" + content + ".mp4");
                                boolean isSuccess = file.renameTo(fileDest);
                                // The entry is only updated when the filesystem rename succeeds.
                                // On failure the dialog is already closed and nothing else
                                // changes.
                                if (isSuccess) {
                                    mp4Info.setName(content);
                                    mp4Info.setPath(fileDest.getAbsolutePath());
                                    if (adpVideoRecords != null) {
                                        adpVideoRecords.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });
                    break;
                case R.id.imgPlay:
                    VideoCtrlActivity.start(getActivity(),mp4Info.getPath());
                    break;
                case R.id.imgShare:
                    // Shares the file through a URI from Util.getUriForFile rather than a raw file
                    // path, with a generic video MIME type and a chooser titled in the app's
                    // language.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM,Util.getUriForFile(getContext(),new File(mp4Info.getPath())));
                    intent.setType("video/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent,"分享视频"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStartRecord() {

    }

    @Override
    public void onPauseRecord() {

    }

    @Override
    public void onResumeRecord() {

    }

    @Override
    public void onRecording(long secondsRecord) {

    }

    /**
     * The only recorder callback acted on here. The start, pause, progress and concat callbacks
     * are left empty.
     */
    @Override
    public void onDoneRecord(String videoPath) {
        Util.log("onDoneRecord:"+videoPath);
        showNewRecord(videoPath);
    }

    @Override
    public void onConcatPrepare() {

    }

    @Override
    public void onConcatProgress(int percent) {

    }

    @Override
    public void onError() {

    }

    /**
     * Event code 1 carries the path of a new video in getObject. Every other code is ignored.
     */
    @Subscribe
    public void onCommonEvent(CommonEvent commonEvent){
        Util.log("commonEvent:"+commonEvent);
        switch (commonEvent.getEvent()){
            case 1:
                showNewRecord((String)commonEvent.getObject());
                break;
        }
    }

    private void showNewRecord(final String videoPath){
        Util.log("showNewRecord:"+videoPath);
        // A null path is ignored, so neither the IO work nor the list update runs.
        if(videoPath != null){
            Observable.create(new ObservableOnSubscribe<MP4Info>() {
                @Override
                public void subscribe(ObservableEmitter<MP4Info> e) throws Exception {
                    try {
                        long duration = Util.getPlayDuration(videoPath);
                        Util.log("duration:" + duration);
                        // Zero duration means the file cannot be read as a finished video. Nothing
                        // is emitted, and the view refreshes instead.
                        if(duration == 0){
                            // no usable duration yet: fall back to a full refresh
                            recyclerViewRecords.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerViewRecords.setRefreshing(true);
                                }
                            });
                        }else{
                            File file = new File(videoPath);
                            String imgPath = Util.getVideoImgPath(file.lastModified());
                            if (!new File(imgPath).exists()) {
                                // Unlike onRefresh, the thumbnail here comes from
                                // VideoEditorUtil.getOneSecondFrame, written to the same
                                // lastModified-keyed path.
                                VideoEditorUtil.getOneSecondFrame(file.getAbsolutePath(), Util.getVideoImgPath(file.lastModified()));
                            }

                            MP4Info mp4Info = new MP4Info(Util.formatVideoNameByFile(file.getName()),
                                    file.getAbsolutePath(), imgPath, duration,file.lastModified(),file.length());
                            e.onNext(mp4Info);
                        }
                    }catch (Exception exp){
                        exp.printStackTrace();
                        // Any failure reaches onError, which only shows a toast asking the user to
                        // pull down to refresh.
                        e.onError(exp);
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<MP4Info>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(MP4Info mp4Info) {
                            if (mp4InfoList == null) {
                                mp4InfoList = new ArrayList<>();
                            }
                            // Inserting at index 0 keeps the newest-first order without
                            // re-sorting, because a just-finished recording is the most recent
                            // file.
                            mp4InfoList.add(0, mp4Info);
                            // The adapter may not exist yet if a recording finishes before the
                            // first scan delivers, so the same first-time setup as onRefresh is
                            // repeated.
                            if (adpVideoRecords == null) {
                                adpVideoRecords = new VideoRecordsAdp(mp4InfoList,VideoFragment.this);
                                adpVideoRecords.setEmptyView(IRecyclerViewUtil.getEmptyView(getContext(),R.string.txt_empty_video));
                                adpVideoRecords.setOnItemChildClickListener(VideoFragment.this);
                                adpVideoRecords.setOnItemClickListener(VideoFragment.this);
                                recyclerViewRecords.setIAdapter(adpVideoRecords);
                            } else {
                                adpVideoRecords.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.show("出错了，请下拉刷新重试！");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Leaving selection mode clears every checked flag, so the next selection starts empty. It
     * also resets the select-all label so the next tap selects everything.
     */
    private void setNormalMode(){
        setTxtTitleRight(R.string.txt_select);
        txtSelectAll.setText(R.string.txt_select_all);
        lltBottom.setVisibility(View.GONE);
        if(mp4InfoList != null){
            for (MP4Info mp4Info : mp4InfoList) {
                mp4Info.setChecked(false);
            }
        }
        if(adpVideoRecords != null){
            adpVideoRecords.setCheckMode(false);
        }
    }

    /**
     * Entering selection mode does not touch the checked flags. setNormalMode clears them on the
     * way out.
     */
    private void setCheckMode(){
        setTxtTitleRight(R.string.txt_cancel);
        lltBottom.setVisibility(View.VISIBLE);
        if(adpVideoRecords != null){
            adpVideoRecords.setCheckMode(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txtTitleRight:
                // The bottom bar's visibility decides the direction of the toggle.
                if(lltBottom.getVisibility() == View.GONE){
                    setCheckMode();
                }else{
                    setNormalMode();
                }
                break;
            case R.id.txtSelectAll:
                // The label text itself is the state. If it reads "select all", every entry is
                // checked and the label flips to "unselect all", and the other way around.
                if(txtSelectAll.getText().toString().equals(getString(R.string.txt_select_all))){
                    txtSelectAll.setText(R.string.txt_unselect_all);
                    if(ValidatorUtil.isValidList(mp4InfoList) && adpVideoRecords != null){
                        for (MP4Info mp4Info : mp4InfoList) {
                            mp4Info.setChecked(true);
                            adpVideoRecords.notifyDataSetChanged();
                        }
                    }
                }else{
                    txtSelectAll.setText(R.string.txt_select_all);
                    if(ValidatorUtil.isValidList(mp4InfoList) && adpVideoRecords != null){
                        for (MP4Info mp4Info : mp4InfoList) {
                            mp4Info.setChecked(false);
                            adpVideoRecords.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case R.id.txtConcat:
                // Accepts 2 to 6 videos. One video, or 7 or more, shows the count error. None
                // shows the empty-selection error.
                List<MP4Info> mp4InfoCheckList = getCheckedMP4Info();
                if(ValidatorUtil.isValidList(mp4InfoCheckList)){
                    if(mp4InfoCheckList.size() == 1 || mp4InfoCheckList.size() > 6){
                        ToastUtil.show(getString(R.string.error_select_concat_num));
                    }else{
                        showSelectConcatOrderAlert(mp4InfoCheckList);
                    }
                }else{
                    ToastUtil.show(getString(R.string.error_empty_select));
                }
                break;
            case R.id.txtDel:
                List<MP4Info> mp4InfoDelList = getCheckedMP4Info();
                if(ValidatorUtil.isValidList(mp4InfoDelList)){
                    showDelVideoAlert(mp4InfoDelList);
                }else{
                    ToastUtil.show(getString(R.string.error_empty_select));
                }
                break;
        }
    }

    /**
     * Deletes files on a plain background thread, then changes mp4InfoList and the adapter on the
     * main thread, because the adapter reads that list while drawing.
     */
    private void del(final List<MP4Info> mp4InfoDelList){
        showBar();
        new Thread(){
            @Override
            public void run() {
                super.run();
                for (MP4Info mp4Info : mp4InfoDelList) {
                    try {
                        // Each video has its own try, so one failure does not stop the remaining
                        // deletions. As in the single delete, the thumbnail goes first while
                        // lastModified is still readable.
                        File file = new File(mp4Info.getPath());
                        //删除图片
                        try {
                            new File(Util.getVideoImgPath(file.lastModified())).delete();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        //删除源
                        file.delete();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        // Entries are removed from the list even if their file deletion failed.
                        mp4InfoList.removeAll(mp4InfoDelList);
                        if (adpVideoRecords != null) {
                            adpVideoRecords.notifyDataSetChanged();
                        }

                        // Leaves selection mode after a batch delete, which also clears any
                        // remaining checks.
                        setNormalMode();
                        closeBar();
                    }
                });
            }
        }.start();
    }

    private void showDelVideoAlert(final List<MP4Info> mp4InfoDelList){
        final AlertWidget alertWidget = new AlertWidget(getContext());
        // The prompt states how many videos will be deleted. del runs only when the user confirms.
        alertWidget.showHintMsg(getString(R.string.txt_del), getString(R.string.txt_sure_to_del)+"这"+mp4InfoDelList.size()+"个视频？",
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertWidget.close();
                    del(mp4InfoDelList);
                }
            });
    }

    /**
     * Shows a dialog where the chosen videos can be long-pressed and dragged into order, and an
     * optional output name can be entered.
     */
    private void showSelectConcatOrderAlert(final List<MP4Info> mp4InfoConcatList){
        final AlertWidget alertWidget = new AlertWidget(getContext());
        alertWidget.show(R.layout.alert_select_concat_order);
        final DragRecyclerView dragRecyclerView = alertWidget.getWindow().findViewById(R.id.dragRecyclerView);
        Button btnSure = alertWidget.getWindow().findViewById(R.id.btnSure);
        final EditText editTxtName = alertWidget.getWindow().findViewById(R.id.editTxtName);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editTxtName.getText().toString().trim();
                // A name is only checked for clashes when one was typed. An empty name skips the
                // check, and concat then uses the default output path.
                if(ValidatorUtil.isValidString(name) && Util.isVideoExist(name)){
                    ToastUtil.show(getString(R.string.error_video_name_exist));
                }else{
                    alertWidget.close();
                    List<String> concatPathList = new ArrayList<>();
                    // Paths are read from mp4InfoConcatList only when Sure is pressed, after the
                    // drag step, and are passed to concat in the list's order at that moment.
                    for (MP4Info mp4Info : mp4InfoConcatList) {
                        concatPathList.add(mp4Info.getPath());
                    }
                    concat(concatPathList,ValidatorUtil.isValidString(name)?FileUtil.getInstance().getRecordsPathName()+"/"+name+".mp4":null);
                }
            }
        });
        Button btnCancel = alertWidget.getWindow().findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertWidget.close();
            }
        });

        IRecyclerViewUtil.setVerticalLinearLayoutManager(getContext(),dragRecyclerView);
        dragRecyclerView.dragEnable(true)
                .showDragAnimation(true)
                .setDragAdapter(new SelectConcatOrderAdp(this,mp4InfoConcatList))
                .bindEvent(new HoldTouchHelper.OnItemTouchEvent() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder vh, int position) {

                    }

                    @Override
                    public void onLongPress(RecyclerView recyclerView, RecyclerView.ViewHolder vh, int position) {
                        // A long press starts a drag. A plain tap on a row does nothing.
                        dragRecyclerView.startDrag(vh);
                    }
                });
    }

    private void concat(final List<String> concatPathList,String destPath){
        // Falls back to the path from Util.getMP4RecordVideoPath when no name was given. Otherwise
        // it is recordsPath/name.mp4.
        final String finalDestPath = destPath != null ? destPath : Util.getMP4RecordVideoPath();
        VideoEditorUtil.concat(concatPathList, finalDestPath, new OnVideoEditorProgressListener() {
            // Kept per concat call so each run owns its own dialog, created on the first
            // non-negative progress report.
            private CustomProgressDialog customProgressDialog = null;
            @Override
            public void onProgress(VideoEditor v, int percent) {
                // A negative percent signals failure: any open dialog is dismissed and a retry
                // toast is shown.
                if(percent < 0){
                    if(customProgressDialog != null){
                        customProgressDialog.dismiss();
                        customProgressDialog = null;
                    }
                    ToastUtil.show("合成失败，请重试！");
                    return;
                }
                if(customProgressDialog == null){
                    customProgressDialog = new CustomProgressDialog(getContext());
                    customProgressDialog.show();
                    customProgressDialog.setProgress(0);
                }
                customProgressDialog.setProgress(percent);
                // At 100 or more the merge is done: the dialog is dismissed, the output is added
                // to the top of the list through showNewRecord, and selection mode is left.
                if(percent >= 100){
                    ToastUtil.showLong(MyApp.getInstance().getString(R.string.success_concat));
                    customProgressDialog.dismiss();
                    customProgressDialog = null;
                    showNewRecord(finalDestPath);
                    setNormalMode();
                }
            }
        });
    }

    /**
     * Returns a new list, empty when nothing is checked or the list was never loaded. Its order
     * follows mp4InfoList (newest first), which is the starting order in the concat dialog.
     */
    private List<MP4Info> getCheckedMP4Info(){
        List<MP4Info> mp4InfoCheckList = new ArrayList<>();
        if(mp4InfoList != null){
            for (MP4Info mp4Info : mp4InfoList) {
                if(mp4Info.isChecked()){
                    mp4InfoCheckList.add(mp4Info);
                }
            }
        }
        return mp4InfoCheckList;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // In selection mode a tap flips the row's checked flag. Otherwise it opens the player,
        // with the path stored under the player class's simple name as the extra key.
        if(lltBottom.getVisibility() == View.VISIBLE && adpVideoRecords != null){
            MP4Info mp4Info = (MP4Info)adapter.getItem(position - 2);
            mp4Info.setChecked(!mp4Info.isChecked());
            adpVideoRecords.notifyDataSetChanged();
        }else{
            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
            intent.putExtra(VideoPlayActivity.class.getSimpleName(), ((MP4Info)adapter.getItem(position - 2)).getPath());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations from onVisible. The recorder listener is removed
        // unconditionally.
        MyApp.getInstance().getScreenRecorder().removeOnScreenRecordListener(this);
        // EventBus registration only happens on the first visible pass, so this fragment may never
        // have been registered. The unregister is wrapped so that case cannot break onDestroy.
        try {
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getRequestTag() {
        return "VideoFragment";
    }
}
