/*
 * Shows the app's captured pictures, PNG and GIF, from the capture folder, newest first, in a
 * pull-to-refresh list backed by PictureAdp. Files are read and turned into PictureInfo on an
 * RxJava io thread, and the results are applied on the main thread to the one pictureInfoList the
 * adapter shares. New captures arrive either from the screen recorder's capture listener or from
 * an EventBus event and are put at the top of the list. Rows can be shared, renamed or deleted one
 * at a time. The title-right button switches a check mode, shown by the bottom bar, for selecting
 * all and deleting in bulk. The EventBus subscription starts in onChildViewCreated, the capture
 * listener in onVisible, and both end in onDestroy.
 */
package com.cn.welvalor.screenrecord.fragment;

import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.welvalor.screenrecord.BaseFragment;
import com.cn.welvalor.screenrecord.MyApp;
import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.activity.ImgDetailActivity;
import com.cn.welvalor.screenrecord.adp.PictureAdp;
import com.cn.welvalor.screenrecord.bean.PictureInfo;
import com.cn.welvalor.screenrecord.common.CommonEvent;
import com.cn.welvalor.screenrecord.common.record.OnScreenCaptureListener;
import com.cn.welvalor.screenrecord.util.FileUtil;
import com.cn.welvalor.screenrecord.util.IRecyclerViewUtil;
import com.cn.welvalor.screenrecord.util.ToastUtil;
import com.cn.welvalor.screenrecord.util.Util;
import com.cn.welvalor.screenrecord.util.ValidatorUtil;
import com.cn.welvalor.screenrecord.view.AlertWidget;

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

public class PictureFragment extends BaseFragment implements View.OnClickListener,
        OnRefreshListener,
        BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener,
        OnScreenCaptureListener {


    private IRecyclerView recyclerViewPicture;
    private PictureAdp adpPicture;
    /**
     * The same list instance is handed to PictureAdp. Updates therefore change it in place and
     * notify the adapter rather than replacing it.
     */
    private List<PictureInfo> pictureInfoList;
    private AlertWidget alertWidgetCtrl;
    private TextView txtSelectAll, txtDel;
    /**
     * The visibility of this bottom bar acts as the check-mode flag: VISIBLE means selection mode,
     * GONE means normal mode.
     */
    private View lltBottom;

    @Override
    protected int onGetChildView() {
        return R.layout.fragment_picture;
    }

    @Override
    protected void onBindChildViews() {
        recyclerViewPicture = findViewById(R.id.recyclerViewPicture);
        lltBottom = findViewById(R.id.lltBottom);
        txtSelectAll = findViewById(R.id.txtSelectAll);
        txtDel = findViewById(R.id.txtDel);
    }

    @Override
    protected void onBindChildListeners() {
        recyclerViewPicture.setOnRefreshListener(this);
        txtSelectAll.setOnClickListener(this);
        txtDel.setOnClickListener(this);
        getTxtTitleRight().setOnClickListener(this);
    }

    @Override
    protected void onChildViewCreated() {
        setTitleTxt(R.string.txt_picture);
        setTxtTitleRight(R.string.txt_select);
        IRecyclerViewUtil.setVerticalLinearLayoutManager(getContext(), recyclerViewPicture);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onVisible() {
        // The first load, and the registration of the capture listener, happen only on the first
        // time the fragment becomes visible, so the listener is added once.
        if (recyclerViewPicture != null && isFirstLoad()) {
            setFirstLoad(false);
            showBar();
            onRefresh();
            MyApp.getInstance().getScreenRecorder().addOnScreenCaptureListener(this);
        }
    }

    @Override
    protected void onReloadData(boolean isRefresh) {

    }

    /**
     * Files whose PictureInfo cannot be built are skipped, so one bad file does not empty the
     * list. Only onNext is emitted, never onComplete.
     */
    @Override
    public void onRefresh() {
        Observable.create(new ObservableOnSubscribe<List<PictureInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PictureInfo>> emitter) throws Exception {
                List<File> picList = FileUtil.getInstance().getCaptureFilesByFolder(FileUtil.getInstance().getCapturePathName());
                List<PictureInfo> pictureInfoList = new ArrayList<>();

                for (File file : picList) {
                    try {
                        PictureInfo pictureInfo = new PictureInfo(Util.formatVideoNameByFile(file.getName()), file.getAbsolutePath(), file.lastModified(), file.length(), file.getName().endsWith("gif"));
                        pictureInfoList.add(pictureInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //按修改时间降序
                Collections.sort(pictureInfoList, new Comparator<PictureInfo>() {
                    @Override
                    public int compare(PictureInfo o1, PictureInfo o2) {
                        return Long.compare(o2.getLastModify(), o1.getLastModify());
                    }
                });

                emitter.onNext(pictureInfoList);
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<List<PictureInfo>>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<PictureInfo> newList) {
                recyclerViewPicture.setRefreshing(false);
                // The list is cleared and refilled rather than reassigned, so an existing adapter
                // sees the new data through notifyDataSetChanged.
                if (pictureInfoList == null) {
                    pictureInfoList = new ArrayList<>();
                } else {
                    pictureInfoList.clear();
                }
                pictureInfoList.addAll(newList);
                // The adapter is created on the first result, together with its empty view and
                // click listeners. Later results only notify it.
                if (adpPicture == null) {
                    adpPicture = new PictureAdp(pictureInfoList, PictureFragment.this);
                    adpPicture.setEmptyView(IRecyclerViewUtil.getEmptyView(getContext(), R.string.txt_empty_capture));
                    adpPicture.setOnItemChildClickListener(PictureFragment.this);
                    adpPicture.setOnItemClickListener(PictureFragment.this);
                    recyclerViewPicture.setIAdapter(adpPicture);
                } else {
                    adpPicture.notifyDataSetChanged();
                }
                closeBar();
            }

            @Override
            public void onError(Throwable e) {
                recyclerViewPicture.setRefreshing(false);
                closeBar();
                ToastUtil.show("出错了，请下拉刷新重试！");
            }

            @Override
            public void onComplete() {

            }
        });

    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        // The click position is shifted by two before the lookup, matching the two positions
        // IRecyclerView places ahead of the data rows. Any change to headers must keep this offset
        // in step.
        final PictureInfo pictureInfo = (PictureInfo) adapter.getItem(position - 2);
        switch (view.getId()) {
            case R.id.imgShare:
                Util.shareFile(getActivity(), new File(pictureInfo.getPath()));
                break;
            case R.id.imgRename:
                if (alertWidgetCtrl == null) {
                    alertWidgetCtrl = new AlertWidget(getContext());
                }
                alertWidgetCtrl.showEdit(getString(R.string.txt_rename), pictureInfo.getName(), 22, new AlertWidget.OnEditTextContentChangedListener() {

                    @Override
                    public void onEditTextContentChanged(String content) {
                        // A blank name and a name already taken are rejected with a toast and the
                        // dialog is left open. A valid name closes the dialog before the rename is
                        // tried.
                        if (!ValidatorUtil.isValidString(content)) {
                            ToastUtil.show(getString(R.string.error_empty_picture_name));
                        } else {
                            if (!Util.isPictureExist(content)) {
                                alertWidgetCtrl.close();
                                File file = new File(pictureInfo.getPath());
                                // The new file stays in the capture folder and keeps its type:
                                // ".gif" for GIFs, ".png" for everything else.
                                File fileDest = new File(FileUtil.getInstance().getCapturePathName() + "/" + content + (pictureInfo.isGif() ? ".gif" : ".png"));
                                boolean isSuccess = file.renameTo(fileDest);
                                // The entry's name and path are updated only when renameTo
                                // succeeds; otherwise the row stays unchanged and no message is
                                // shown.
                                if (isSuccess) {
                                    pictureInfo.setName(content);
                                    pictureInfo.setPath(fileDest.getAbsolutePath());
                                    if (adpPicture != null) {
                                        adpPicture.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                ToastUtil.show(getString(R.string.error_picture_name_exist));
                            }
                        }
                    }
                });
                break;
            case R.id.imgDel:
                if (alertWidgetCtrl == null) {
                    alertWidgetCtrl = new AlertWidget(getContext());
                }

                alertWidgetCtrl.showHintMsg(getString(R.string.txt_del), "确定删除图片（" + pictureInfo.getName() + "）？", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertWidgetCtrl.close();
                        // The row is removed from the list and redrawn before the file is deleted.
                        // The result of delete() is not checked, so the row disappears even if the
                        // file remains.
                        if (pictureInfoList != null) {
                            pictureInfoList.remove(pictureInfo);
                        }
                        if (adpPicture != null) {
                            adpPicture.notifyDataSetChanged();
                        }
                        try {
                            File file = new File(pictureInfo.getPath());
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Builds one PictureInfo for a newly captured file on the io thread and inserts it at index 0,
     * which keeps the newest-first order without re-sorting. If no list or adapter exists yet,
     * they are created as in onRefresh.
     */
    private void showNewRecord(final String picPath) {
        Observable.create(new ObservableOnSubscribe<PictureInfo>() {
            @Override
            public void subscribe(ObservableEmitter<PictureInfo> emitter) throws Exception {
                try {
                    File file = new File(picPath);
                    PictureInfo pictureInfo = new PictureInfo(Util.formatVideoNameByFile(file.getName()), file.getAbsolutePath(), file.lastModified(), file.length(), file.getName().endsWith("gif"));
                    emitter.onNext(pictureInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<PictureInfo>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PictureInfo pictureInfo) {
                if (pictureInfoList == null) {
                    pictureInfoList = new ArrayList<>();
                }
                pictureInfoList.add(0, pictureInfo);
                if (adpPicture == null) {
                    adpPicture = new PictureAdp(pictureInfoList, PictureFragment.this);
                    adpPicture.setEmptyView(IRecyclerViewUtil.getEmptyView(getContext(), R.string.txt_empty_capture));
                    adpPicture.setOnItemChildClickListener(PictureFragment.this);
                    adpPicture.setOnItemClickListener(PictureFragment.this);
                    recyclerViewPicture.setIAdapter(adpPicture);
                } else {
                    adpPicture.notifyDataSetChanged();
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

    @Override
    public void onDoneCapture(String picPath) {
        showNewRecord(picPath);
    }

    /**
     * Only event code 6 is handled; its object is used as the picture path.
     */
    @Subscribe
    public void onCommonEvent(CommonEvent commonEvent) {
        switch (commonEvent.getEvent()) {
            case 6:
                showNewRecord((String) commonEvent.getObject());
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSelectAll:
                // The current label text decides which way the toggle goes. Every item's checked
                // flag is then set to match, and the label flips to the opposite action.
                if (txtSelectAll.getText().toString().equals(getString(R.string.txt_select_all))) {
                    txtSelectAll.setText(R.string.txt_unselect_all);
                    if (ValidatorUtil.isValidList(pictureInfoList)) {
                        if (adpPicture != null) {
                            for (PictureInfo info : pictureInfoList) {
                                info.setChecked(true);
                                adpPicture.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    txtSelectAll.setText(R.string.txt_select_all);
                    if (ValidatorUtil.isValidList(pictureInfoList)) {
                        if (adpPicture != null) {
                            for (PictureInfo info : pictureInfoList) {
                                info.setChecked(false);
                                adpPicture.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            case R.id.txtDel:
                // Deletion needs at least one checked item; otherwise only a toast is shown.
                final List<PictureInfo> picInfoCheckList = getCheckedPictureInfo();
                if (ValidatorUtil.isValidList(picInfoCheckList)) {
                    showDelPictureAlert(picInfoCheckList);
                } else {
                    ToastUtil.show(getString(R.string.error_empty_select));
                }
                break;
            case R.id.txtTitleRight:
                if (lltBottom.getVisibility() == View.GONE) {
                    setCheckMode();
                } else {
                    setNormalMode();
                }
                break;

        }
    }

    /**
     * Files are deleted on a plain background thread. The list update, the return to normal mode
     * and closing the progress bar are posted to the main thread. removeAll matches the same
     * PictureInfo objects that getCheckedPictureInfo collected from pictureInfoList.
     */
    private void del(final List<PictureInfo> picInfoDelList) {
        showBar();
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (PictureInfo picInfo : picInfoDelList) {
                    try {
                        new File(picInfo.getPath()).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        pictureInfoList.removeAll(picInfoDelList);
                        if (adpPicture != null) {
                            adpPicture.notifyDataSetChanged();
                        }
                        setNormalMode();
                        closeBar();
                    }
                });


            }
        }.start();
    }

    private void showDelPictureAlert(final List<PictureInfo> picInfoDelList) {
        // Each bulk delete uses its own AlertWidget, separate from the alertWidgetCtrl shared by
        // the per-row dialogs.
        final AlertWidget alertWidget = new AlertWidget(getContext());
        alertWidget.showHintMsg(getString(R.string.txt_del), getString(R.string.txt_sure_to_del) + "这" + picInfoDelList.size() + "个视频？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertWidget.close();
                del(picInfoDelList);
            }
        });
    }

    /**
     * Returns a new list, empty rather than null, of the items whose checked flag is set, in
     * display order.
     */
    private List<PictureInfo> getCheckedPictureInfo() {
        List<PictureInfo> picInfoCheckList = new ArrayList<>();
        if (pictureInfoList != null) {
            for (PictureInfo pictureInfo : pictureInfoList) {
                if (pictureInfo.isChecked()) {
                    picInfoCheckList.add(pictureInfo);
                }
            }
        }
        return picInfoCheckList;
    }

    /**
     * Leaving check mode clears every checked flag, so the next selection starts empty.
     */
    private void setNormalMode() {
        setTxtTitleRight(R.string.txt_select);
        txtSelectAll.setText(R.string.txt_select_all);
        lltBottom.setVisibility(View.GONE);
        if (pictureInfoList != null) {
            for (PictureInfo picInfo : pictureInfoList) {
                picInfo.setChecked(false);
            }
        }
        if (adpPicture != null) {
            adpPicture.setCheckMode(false);
        }
    }

    private void setCheckMode() {
        setTxtTitleRight(R.string.txt_cancel);
        lltBottom.setVisibility(View.VISIBLE);
        if (adpPicture != null) {
            adpPicture.setCheckMode(true);
        }
    }

    @Override
    public String getRequestTag() {
        return "PictureFragment";
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped in a try, so a failure there still lets the capture listener be
        // removed.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.getInstance().getScreenRecorder().removeOnScreenCaptureListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PictureInfo pictureInfo = (PictureInfo) adapter.getItem(position - 2);
        // In check mode a tap toggles the item's checked flag; otherwise it opens the image in
        // ImgDetailActivity. The same offset of two is applied as in onItemChildClick.
        if (lltBottom.getVisibility() == View.VISIBLE && adpPicture != null) {
            pictureInfo.setChecked(!pictureInfo.isChecked());
            adpPicture.notifyDataSetChanged();
        } else {
            ImgDetailActivity.start(getActivity(), pictureInfo.getPath());
        }
    }
}
