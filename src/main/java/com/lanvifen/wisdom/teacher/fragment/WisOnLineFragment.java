/*
 * Shows a lesson list page: a sidebar of textbook units and sections, and a paged list of course
 * packages for the selected section. Becoming visible loads the sidebar (request 6000), and its
 * reply sets sectionId and triggers the first course page (6001), while load-more (6002) appends
 * later pages. Starting a lesson either opens the lecture screen directly (6003) or asks for the
 * teacher's classes (2000), shows a class picker, then starts the lesson (2001). All server
 * replies return through onSuccess2/onFailure2, which switch on the request id, and fields such as
 * sectionId, selectedBagId, inClassMode and the page counters carry state between a request and
 * its reply.
 */
package com.lanvifen.wisdom.teacher.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.activity.lesson.LectureActivity;
import com.lanvifen.wisdom.teacher.adapter.main.CourseAdapter;
import com.lanvifen.wisdom.teacher.adapter.main.UnitAdapter;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.entity.WisLessonEntity;
import com.lanvifen.wisdom.teacher.entity.main.BookEntity;
import com.lanvifen.wisdom.teacher.entity.main.CategoryEntity;
import com.lanvifen.wisdom.teacher.entity.main.ClassEntity;
import com.lanvifen.wisdom.teacher.entity.main.CourseInfoEntity;
import com.lanvifen.wisdom.teacher.entity.main.UnitAdapterSection;
import com.lanvifen.wisdom.teacher.entity.main.UnitEntity;
import com.lanvifen.wisdom.teacher.entity.main.UnitInfoEntity;
import com.lanvifen.wisdom.teacher.entity.main.UnitSectionEntity;
import com.lanvifen.wisdom.teacher.fragment.base.BaseFragment;
import com.lanvifen.wisdom.teacher.greendao.entity.CourseEntity;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.listener.OnDialogPositionListener;
import com.lanvifen.wisdom.teacher.manager.BookSelector;
import com.lanvifen.wisdom.teacher.manager.LessonFilterDialogManager;
import com.lanvifen.wisdom.teacher.utils.NetworkUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.dialog.ClassSelectDialog;
import com.lanvifen.wisdom.teacher.view.dialog.CommonHintDialog;
import com.lanvifen.wisdom.teacher.view.dialog.CommonPicDialog;
import com.lanvifen.wisdom.teacher.view.widget.CourseLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：课程列表页
 */

public class WisOnLineFragment extends BaseFragment implements NetWorkAct.ResultListener, View.OnClickListener {
    private RecyclerView unitRecycler;
    private RecyclerView courseRecycler;

    private UnitAdapter unitAdapter;
    private CourseAdapter courseAdapter;
    /**
     * Backing list handed to UnitAdapter in initData; refreshUnits clears and refills this same
     * list, so the adapter and the fragment share it.
     */
    private List<UnitAdapterSection> unitSections = new ArrayList<>();
    private TextView subjectView;
    private TextView bookInfoView;

    private BookSelector bookPicker;
    private View noNetView;
    private SwipeRefreshLayout refreshLayout;
    private BookEntity bookEntity;
    private String gradeId; //年级id
    private CategoryEntity categoryEntity;
    /**
     * Empty until a book is picked in BookSelector; an empty value also enables the no-network
     * check in loadSidebarInfo.
     */
    private String bookId = "";//教材编号
    /**
     * Section whose courses are listed; set from a unit click or from the sidebar reply and sent
     * as "sid" with every course-list request.
     */
    private String sectionId;
    /**
     * Package id kept between choosing to start a lesson and picking a class, because
     * requestLessonStart runs later from the class picker callback.
     */
    private String selectedBagId;
    /**
     * Read when a 6003 or 2001 reply arrives, to choose between opening the lecture and showing
     * the filter dialog.
     */
    private boolean inClassMode; //标识当前是课中模式，还是预备模式
    /**
     * Both are taken from each list reply; the load-more listener increments currentPage before
     * comparing it with totalPages.
     */
    private int currentPage;
    private int totalPages;
    /**
     * Passed to loadSidebarInfo in onSupportVisible as the loading flag, so the loading indicator
     * shows on visibility only until a first page succeeds.
     */
    private boolean firstLoad = true; //标识是首次请求侧边栏和列表信息
    private CommonHintDialog noClassDialog;
    private ClassSelectDialog classPickerDialog;
    private CommonPicDialog hintDialog;

    public static WisOnLineFragment newInstance() {
        return new WisOnLineFragment();
    }

    /**
     * Builds the hint dialog once and reuses it; nothing is shown when the activity is gone or
     * finishing, and both callbacks do nothing.
     */
    private void showNoClassDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (noClassDialog == null) {
                CommonHintDialog.Builder builder = new CommonHintDialog.Builder(activity);
                builder.setContent(getResources().getString(R.string.dialog_no_class));
                builder.setConfirmText("知道了");
                builder.setShowCancel(false);
                noClassDialog = builder.build(new OnDialogActionListener() {
                    @Override
                    public void onConfirm(View v, Dialog dialog) {

                    }

                    @Override
                    public void onCancel(View v, Dialog dialog) {

                    }
                });
            }
            noClassDialog.show();
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs on each visibility, so returning to the page reloads the sidebar and, through its
        // reply, the course list.
        loadSidebarInfo(firstLoad);
    }

    @Override
    public void initListener() {
        super.initListener();
        bookInfoView.setOnClickListener(this);
        unitAdapter.setClickListener(new UnitAdapter.UnitClickListener() {
            @Override
            public void onUnitClick(View v, int position, String sid) {
                Log.i(tag, "onItemClick: ====> position=" + position + " sectionId=" + sid);
                sectionId = sid; //记录选中的单元id
                // Unit clicks always fetch page 1 with the loading indicator, replacing the
                // current list.
                loadCourseList(6001, 1, true);
                ZhugeTracker.trackEventSimple("【课时切换】-点击-课程列表页");
            }
        });
        courseAdapter.setActionListener(new CourseAdapter.CourseActionListener() {
            @Override
            public void onStartLesson(int position, long id, boolean inClass) {
                inClassMode = inClass; //记录当前进入的模式
                // In-class mode skips class selection and goes straight to request 6003, whose
                // reply opens the lecture.
                if (inClass) {
                    requestBagVote(String.valueOf(id));
                } else {
                    selectedBagId = String.valueOf(id);

                    //请求教师班级列表，然后弹出班级选择弹窗
                    requestClassList();
                    ZhugeTracker.trackLessonStart("课程列表页");
                }
            }

            @Override
            public void onAddToPrep(int position, long id, boolean inClass) {
                inClassMode = inClass; //记录当前进入的模式
                // Uses the same 6003 request as in-class start; the inClass flag saved above
                // decides what the reply does.
                requestBagVote(String.valueOf(id));
            }


            @Override
            public void onDownloadRequested(int position, long id) {
                checkPackage(String.valueOf(id));
            }

            @Override
            public void onDownloadFinished() {

                // The host is cleared in onDetach, so the null check covers callbacks arriving
                // after detach.
                if (listener != null) {
                    listener.onPkgDownloadRequested();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is disabled while refreshing so a page-2 request cannot race the
                // page-1 reload; both 6001 outcomes turn it back on.
                courseAdapter.setEnableLoadMore(false);
                loadCourseList(6001, 1, false);
            }
        });
        courseAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: currentPage 2 and totalPages 3 gives 3, so page 3 is requested; at
                // currentPage 3 it becomes 4, which is above 3, so the footer shows the end
                // instead.
                currentPage++;
                if (currentPage <= totalPages) {
                    loadCourseList(6002, currentPage, false);
                } else {
                    courseAdapter.loadMoreEnd();
                }
            }
        }, courseRecycler);
    }

    private OnPkgDownloadListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnPkgDownloadListener; attaching to any other context
        // fails immediately with a RuntimeException.
        if (context instanceof OnPkgDownloadListener) {
            listener = (OnPkgDownloadListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPkgDownloadListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry: //侧边栏重试请求
                loadSidebarInfo(true);
                break;
            case R.id.tv_book_info: //选择教材按钮
                // The picker is created once, and each click refreshes its selection with the
                // grade, category and book from the last sidebar reply.
                if (bookPicker == null) {
                    bookPicker = new BookSelector(activity, new BookSelector.BookSelectListener() {
                        @Override
                        public void onBookSelected(String bid) {
                            // A new book id reloads the sidebar, and its reply reloads units and
                            // the course list for that book.
                            bookId = bid;
                            loadSidebarInfo(true);
                            ZhugeTracker.trackEventSimple("【更换教材】-状态-课程列表页");
                        }
                    });
                }
                bookPicker.setSelection(gradeId, categoryEntity, bookEntity);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs are closed and the filter dialog manager released here so nothing outlives the
        // fragment.
        dismissNoClassDialog();
        dismissClassPicker();
        dismissHintDialog();
        if (filterDialogManager != null) {
            filterDialogManager.release();
            filterDialogManager = null;
        }
    }

    private void dismissNoClassDialog() {
        if (noClassDialog != null) {
            noClassDialog.dismiss();
            noClassDialog = null;
        }
    }

    private void dismissClassPicker() {
        if (classPickerDialog != null) {
            classPickerDialog.dismiss();
            classPickerDialog = null;
        }
    }

    private void dismissHintDialog() {
        if (hintDialog != null) {
            hintDialog.dismiss();
            hintDialog = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so download callbacks after detach do not reach the old host.
        listener = null;
    }

    @Override
    public void initData() {
        super.initData();
        unitRecycler = findView(R.id.rv_unit);
        courseRecycler = findView(R.id.rv_course);
        refreshLayout = findView(R.id.swipe_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);

        //侧边栏
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        unitRecycler.setLayoutManager(layoutManager);
        // One adapter with two layouts: the first for unit header rows and the second for section
        // rows, matching the entries built in refreshUnits.
        unitAdapter = new UnitAdapter(
                R.layout.item_main_unit_section,
                R.layout.item_main_unit,
                unitSections);

        View header = LayoutInflater.from(activity).inflate(R.layout.layout_main_online_header, unitRecycler, false);
        subjectView = header.findViewById(R.id.tv_subject);
        bookInfoView = header.findViewById(R.id.tv_book_info);
        // The header holds the subject and book views; the book view opens the picker through
        // onClick.
        unitAdapter.setHeaderView(header);
        unitRecycler.setAdapter(unitAdapter);

        //课程列表
        LinearLayoutManager courseLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        courseRecycler.setLayoutManager(courseLayoutManager);
        courseAdapter = new CourseAdapter(activity, R.layout.item_main_course);
        // Binding to the RecyclerView comes before the empty and load-more views are set, since
        // those are attached to the bound list.
        courseAdapter.bindToRecyclerView(courseRecycler);
        courseAdapter.setEmptyView(R.layout.layout_course_empty);
        courseAdapter.setLoadMoreView(new CourseLoadMoreView());
        courseAdapter.setEnableLoadMore(true);
        courseRecycler.setAdapter(courseAdapter);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_wis_on_line;
    }

    private LessonFilterDialogManager filterDialogManager;

    public interface OnPkgDownloadListener {

        /**
         * 请求开始下载包
         */
        void onPkgDownloadRequested();
    }

    /**
     * The reply (2000) decides between the no-class hint and the class picker.
     */
    private void requestClassList() {
        activity.requestJson("https://mapi.example/wise/index/classeslist", null, tag, 2000, this, true);
    }

    private void requestBagVote(String bagId) {
        Map<String, String> map = new HashMap<>();
        map.put("bagid", bagId);
        activity.requestJson("https://mapi.example/wise/index/exevot", map, tag, 6003, this, true);
    }


    /**
     * classid is added only when non-empty; bagid comes from selectedBagId, which onStartLesson
     * set earlier.
     */
    private void requestLessonStart(String classId) {
        Map<String, String> map = new HashMap<>();
        if (StringUtils.isNotEmpty(classId)) {
            map.put("classid", classId);
        }
        map.put("bagid", selectedBagId);
        activity.requestJson("https://mapi.example/wise/index/ajbegin", map, tag, 2001, this, true);
    }

    private void openLecture(String json) {
        Intent intent = new Intent(activity, LectureActivity.class);
        // The raw reply JSON is handed over as-is for LectureActivity to parse; 10002 is the
        // request code for the result.
        intent.putExtra("jsonData", json);
        startActivityForResult(intent, 10002);
    }

    private void checkPackage(String bagId) {
        Map<String, String> map = new HashMap<>();
        map.put("bagid", bagId);
        activity.requestJson("https://mapi.example/wise/package/checkpackage", map, tag, 6004, this, true);
    }

    public void setSubject(String subject) {
        subjectView.setText(subject);
    }

    private void loadSidebarInfo(boolean canShowLoading) {
        // The no-network view is shown only when no book is chosen yet and there is no connection;
        // the sidebar request below is sent in every case.
        if (StringUtils.isEmpty(bookId) && !NetworkUtils.checkNetwork(activity)) {
            if (noNetView == null) {
                // The ViewStub is inflated only the first time, and its retry button routes back
                // to onClick, which reloads the sidebar with loading shown.
                ViewStub stub = findView(R.id.stub_no_net);
                noNetView = stub.inflate();
                noNetView.findViewById(R.id.tv_retry).setOnClickListener(this);
            }
            noNetView.setVisibility(View.VISIBLE);
        } else {
            if (noNetView != null) {
                noNetView.setVisibility(View.GONE);
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("bid", bookId);
        activity.requestJson("https://mapi.example/wise/index/getsidebarinfo", map, tag, 6000, this, canShowLoading);
    }

    private void loadCourseList(int requestId, int page, boolean show) {
        // Request id 6001 replaces the list with the page, and 6002 appends it; the reply handler
        // uses the id to tell them apart.
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("sid", sectionId);
        activity.requestJson("https://mapi.example/wise/index/teabaglist", map, tag, requestId, this, show);
    }

    @Override
    public void onSuccess2(String data, int requestId) {
        switch (requestId) {
            case 6000: //侧边栏
                UnitInfoEntity unitEntity = JsonHelper.parse(data, UnitInfoEntity.class);
                if (unitEntity != null) {
                    String bookAndCategory = "";
                    bookEntity = unitEntity.getBook_info();
                    categoryEntity = unitEntity.getBook_cate();
                    if (bookEntity != null && categoryEntity != null) {
                        // The dashed text is the title passed to the unit adapter, while the book
                        // button shows the two names without a separator.
                        bookAndCategory = String.format("%s-%s", categoryEntity.getName(), bookEntity.getSubname());
                        bookInfoView.setText(String.format("%s%s", categoryEntity.getName(), bookEntity.getSubname()));
                    }

                    UnitInfoEntity.GradeEntity gradeEntity = unitEntity.getGrade();
                    if (gradeEntity != null) {
                        gradeId = gradeEntity.getId();
                    }

                    //侧边栏更新后，以返回的sectionId重新加载课程列表
                    refreshUnits(unitEntity.getBook_unit(), unitEntity.getSection_id(), unitEntity.isOn_class(), bookAndCategory);
                    sectionId = unitEntity.getSection_id();
                    loadCourseList(6001, 1, false);
                }

                break;
            case 6001: //加载列表
                // After the first successful page, later visibility reloads run without the
                // loading indicator.
                firstLoad = false;
                refreshLayout.setRefreshing(false);
                courseAdapter.setEnableLoadMore(true);
                CourseInfoEntity courseInfoEntity = JsonHelper.parse(data, CourseInfoEntity.class);
                List<CourseEntity> courseEntities = null;
                if (courseInfoEntity != null) {
                    currentPage = courseInfoEntity.getCurrentPage();
                    totalPages = courseInfoEntity.getTotalPage();
                    courseEntities = courseInfoEntity.getPkgList();
                } else {
                    // When parsing fails the counters reset, so the next load-more step (0 to 1,
                    // above 0) ends loading instead of requesting.
                    currentPage = 0;
                    totalPages = 0;
                }
                // A null list is passed on when parsing fails; the selected section title is
                // passed with the courses.
                courseAdapter.setCourses(courseEntities, unitAdapter.getSelectedTitle());
                break;
            case 6002: //加载更多列表
                CourseInfoEntity courseInfo = JsonHelper.parse(data, CourseInfoEntity.class);
                if (courseInfo != null) {
                    currentPage = courseInfo.getCurrentPage();
                    totalPages = courseInfo.getTotalPage();
                    courseEntities = courseInfo.getPkgList();
                    // An empty or missing page ends loading, so the footer stops asking for more
                    // even if totalPages is larger.
                    if (StringUtils.isNotEmpty(courseEntities)) {
                        courseAdapter.addData(courseEntities);
                        courseAdapter.loadMoreComplete();
                    } else {
                        courseAdapter.loadMoreEnd();
                    }
                } else {
                    courseAdapter.loadMoreEnd();
                }
                break;
            case 6003:
            case 2001:
                // Both replies share this branch; inClassMode picks the lecture screen or the
                // lazily created filter dialog manager, which onDestroy releases.
                if (inClassMode) {
                    openLecture(data);
                } else {
                    if (filterDialogManager == null) {
                        filterDialogManager = new LessonFilterDialogManager(activity);
                    }
                    filterDialogManager.showLessonFilter(data);
                }
                if (requestId == 2001) {
                    WisLessonEntity lessonEntity = JsonHelper.parse(data, WisLessonEntity.class);
                    // The lesson count is the size of the parsed list, or 0 when parsing fails or
                    // the list is missing.
                    ZhugeTracker.trackStartLesson(true, "", lessonEntity != null && lessonEntity.getList() != null ? lessonEntity.getList().size() : 0);
                } else {
                    boolean preview = !inClassMode;
                    if (preview) {
                        trackPreview(true, "");
                    } else {
                        ZhugeTracker.trackContinueLesson(true, "");
                    }
                }
                break;
            case 6004: //课程包状态
                CourseEntity pkgEntity = JsonHelper.parse(data, CourseEntity.class);
                // Only replies with a package URL update the list; indexOf relies on CourseEntity
                // equality to find the matching row.
                if (pkgEntity != null && StringUtils.isNotEmpty(pkgEntity.getPkgUrl())) {
                    List<CourseEntity> courses = courseAdapter.getData();
                    int index = courses.indexOf(pkgEntity);
                    if (index >= 0 && index < courses.size()) {
                        CourseEntity course = courses.get(index);
                        // The existing row object is updated in place rather than replaced, then
                        // redrawn and handed to the adapter's download display.
                        course.refreshPkgInfo(pkgEntity);
                        courseAdapter.notifyItemChanged(index);
                        courseAdapter.showDownloading(index, course);
                    }
                }
                break;


            case 2000: //请求班级列表
                final List<ClassEntity> classes = JsonHelper.fromJsonList(data, ClassEntity.class);
                if (StringUtils.isEmpty(classes)) {
                    showNoClassDialog();
                } else {
                    // Any earlier picker is dismissed first, so only one picker is open and held
                    // at a time.
                    dismissClassPicker();
                    classPickerDialog = new ClassSelectDialog(activity, classes, new OnDialogPositionListener() {
                        @Override
                        public void onNegative(View v, Dialog dialog, int position) {
                            // The position is bounds-checked against the class list captured when
                            // the dialog was built.
                            if (position >= 0 && position < classes.size()) {
                                String classId = String.valueOf(classes.get(position).getId());
                                requestLessonStart(classId);
                            }
                        }

                        @Override
                        public void onPositive(View v, Dialog dialog, int position) {

                        }
                    });
                    classPickerDialog.show();
                }
                break;
        }
    }

    @Override
    public void onFailure2(int errorCode, String errorMsg, int requestId) {
        // Every failure shows its message before the per-request handling below.
        ToastUtils.showToast(errorMsg);
        switch (requestId) {
            case 6001:
                // Ends the refresh spinner and re-enables load-more, which the refresh listener
                // had disabled.
                refreshLayout.setRefreshing(false);
                courseAdapter.setEnableLoadMore(true);
                break;
            case 6002:
                // loadMoreFail lets the user retry from the load-more footer, for the same page.
                currentPage--;
                courseAdapter.loadMoreFail();
                break;
            case 6003:
                // The same failure is reported as a preview or a continue-lesson event depending
                // on which mode started request 6003.
                boolean preview = !inClassMode;
                if (preview) {
                    trackPreview(false, errorMsg);
                } else {
                    ZhugeTracker.trackContinueLesson(false, errorMsg);
                }

                break;
            case 2001:
                ZhugeTracker.trackStartLesson(false, errorMsg, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 课程预览埋点
     *
     * @param preview  预览结果 true:成功  false:失败
     * @param errorMsg 错误原因
     */
    private void trackPreview(boolean preview, String errorMsg) {
        // The failure reason is added only for failures, so successful previews send one property.
        Map<String, Object> map = new HashMap<>();
        map.put("课程预览", preview ? "成功" : "失败");
        if (!preview) {
            map.put("预览失败原因", errorMsg);
        }
        ZhugeTracker.trackEvent("【课程预览】-状态-课程预览页", map);
    }

    private void refreshUnits(List<UnitEntity> units, String sectionId, boolean show, String bookTitle) {
        // Flattens units into one list: each unit adds a header entry followed by one entry per
        // section; example: units with 3 and 0 sections give 5 entries.
        unitSections.clear();
        if (StringUtils.isNotEmpty(units)) {
            for (UnitEntity entity : units) {
                unitSections.add(new UnitAdapterSection(true, entity.getName()));
                List<UnitSectionEntity> sections = entity.getSection();
                if (StringUtils.isNotEmpty(sections)) {
                    for (UnitSectionEntity section : sections) {
                        // Each section records its unit's name before it is added.
                        section.setUnitName(entity.getName());
                        unitSections.add(new UnitAdapterSection(section));
                    }
                }
            }
        }
        // The server's section id, the on-class flag and the book title go to the adapter along
        // with the rebuilt list.
        unitAdapter.setUnitData(unitSections, sectionId, show, bookTitle);
    }
}
