/*
 * Implements many unrelated callback interfaces in one class and takes its behavior from the
 * object in target. Where two interfaces share a method, type chooses the branch. Depending on the
 * constructor, target is a CoordinatorLayout for window insets, or a Toolbar, ActionMenuHandler or
 * ActionBarMenuCallback for menu events. It can also be a ContentInfo, a ListLayoutManager for
 * child bounds, a DataRepository to delegate to, or an AtomicStateCell updated by compare-and-set.
 * Other targets are a ClassLoader for window-layout listeners, a Type for building EnumSets, a
 * FeedbackLogger for upload replies, or an UploadTask for upload results. Most methods cast target
 * to the type they expect, so calling one that does not match the wrapped object throws
 * ClassCastException.
 */
package app.coordinator;

import app.view.ContentInfoWrapper;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import app.view.MenuEntryProvider;
import app.view.ViewRegistry;

import app.datastore.CacheState;
import app.datastore.DataRepository;
import app.datastore.DataState;
import app.datastore.ReadErrorState;
import app.datastore.TerminalState;
import app.datastore.UninitializedState;

import android.app.Activity;
import android.content.ClipData;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentMenuProvider;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

import app.callback.BinaryFunction;

import com.dallevex.mtp.feedback.protocol.rsp.IsNeedUploadLogRsp;

import app.receiver.ActionBarMenuCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.list.BoundsCallback;
import app.list.ListLayoutManager;
import app.list.ListLayoutParams;

import app.menu.MenuCallback;
import app.menu.MenuContainer;
import app.menu.MenuListener;
import app.menu.SubMenuModel;

import app.widget.ActionMenuHandler;
import app.widget.WidgetCallback;

import app.flow.AtomicStateCell;
import kotlinx.coroutines.flow.Flow;
import app.flow.internal.FlowSymbols;

import app.coroutines.MarkerSymbol;

import kotlin.coroutines.Continuation;

import app.preferences.TransformAction;

import app.feedback.PendingResult;
import app.feedback.util.FeedbackUtils;
import app.feedback.util.IdMarkerStore;
import app.feedback.util.KeyedExecutor;
import app.feedback.util.MainThreadPoster;
import app.feedback.util.MapTypeToken;
import app.feedback.util.ResultRunnable;
import app.feedback.util.TaggedAdapter;
import app.feedback.util.UploadRecord;
import app.feedback.util.UploadRetryQueue;

import app.feedback.collect.FeedbackLogger;
import app.feedback.collect.LogCollectTask;

import app.feedback.model.ClientCommand;
import app.feedback.model.TimeRange;

import log.upload.UploadRequest;
import log.upload.UploadTask;

import app.prefs.SharedPrefsCache;

import app.io.FileKt;

import kotlin.reflect.KClass;
import kotlin.jvm.internal.Intrinsics;

import app.feedback.api.ProbeListener;

import app.extension.ListenerRegistrar;

import app.windowlayout.ConsumerHandler;
import app.windowlayout.ListenerSubscription;

import kotlin.jvm.functions.Function1;

import kotlin.NoWhenBranchMatchedException;

import app.text.TextViewHelper;

public class MultiTypeWrapper implements OnApplyWindowInsetsListener, ProbeListener, ListenerRegistrar, ContentInfoWrapper,
        DataRepository, ObjectConstructor, MenuCallback, BoundsCallback, MenuListener, WidgetCallback {
    /**
     * Fixed at construction; onMenuItemSelected, onMenuModeChange and toString read it to pick a
     * branch, and the one-int constructor reads it to pick the initial target.
     */
    public final int type;
    /**
     * Untyped; its runtime class must match whichever interface method is invoked on this wrapper.
     */
    public Object target;

    public MultiTypeWrapper(int type, Object obj) {
        this.type = type;
        this.target = obj;
    }

    /**
     * The boolean is ignored and target stays null until assigned from outside, so any method that
     * casts and dereferences target needs that assignment first.
     */
    public MultiTypeWrapper(int type, boolean flag) {
        this.type = type;
    }

    /**
     * Type 10 starts with a counter at 0, type 11 with a state cell holding UninitializedState,
     * and every other type with an empty Stack.
     */
    public MultiTypeWrapper(int type) {
        this.type = type;
        switch (type) {
            case 10:
                this.target = new AtomicInteger(0);
                break;
            case 11:
                this.target = new AtomicStateCell(UninitializedState.INSTANCE);
                break;
            default:
                this.target = new Stack();
                break;
        }
    }

    public MultiTypeWrapper(TextView textView) {
        this.type = 14;
        this.target = new TextViewHelper(textView);
    }

    /**
     * Type 7 is what toString checks to format the wrapped ContentInfo.
     */
    public MultiTypeWrapper(ContentInfo contentInfo) {
        this.type = 7;
        // Null content is rejected here with NullPointerException rather than at the first getter
        // call.
        Objects.requireNonNull(contentInfo);
        this.target = contentInfo;
    }

    /**
     * Requires target to be a ClassLoader; Consumer is loaded through it so the proxy built with
     * the same loader in registerWindowLayoutListener implements that loader's Consumer.
     */
    public Class loadConsumerClass() throws ClassNotFoundException {
        Class<?> loadClass = ((ClassLoader) this.target).loadClass(
                "java.util.function.Consumer");
        Intrinsics.checkNotNullExpressionValue(loadClass, "loader.loadClass(\"java.util.function.Consumer\")");
        return loadClass;
    }

    @Override
    public void onCloseMenu(MenuContainer menu, boolean closing) {
        if (menu instanceof SubMenuModel) {
            ((SubMenuModel) menu).parentMenu.getRootMenu().close(false);
        }
        MenuListener callback = ((ActionMenuHandler) this.target).callback;
        if (callback != null) {
            callback.onCloseMenu(menu, closing);
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuContainer menu) {
        ActionMenuHandler presenter = (ActionMenuHandler) this.target;
        // The presenter's own top-level menu is refused with false; any other menu is cast to
        // SubMenuModel, so it must be one.
        if (menu == presenter.menu) {
            return false;
        }
        ((SubMenuModel) menu).item.getClass();
        presenter.getClass();
        MenuListener callback = presenter.callback;
        if (callback != null) {
            return callback.onOpenSubMenu(menu);
        }
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuContainer menu, MenuItem menuItem) {
        // Every branch returns false, so the item is reported as not handled.
        switch (this.type) {
            case 16:
                return false;
            default:
                Toolbar toolbar = (Toolbar) this.target;
                MultiTypeWrapper wrapper = toolbar.menuCallback;
                return false;
        }
    }

    @Override
    public void onMenuModeChange(MenuContainer menu) {
        switch (this.type) {
            case 16:
                ActionBarMenuCallback menuCallback = (ActionBarMenuCallback) this.target;
                if (menuCallback.actionBar.decorToolbar.isOverflowMenuShowing()) {
                    menuCallback.windowCallback.onPanelClosed(108, menu);
                    return;
                } else {
                    if (menuCallback.windowCallback.onPreparePanel(0, null, menu)) {
                        menuCallback.windowCallback.onMenuOpened(108, menu);
                        return;
                    }
                    return;
                }
            default:
                Toolbar toolbar = (Toolbar) this.target;
                ActionMenuHandler presenter = toolbar.menuView.presenter;
                // A null presenter counts as overflow not showing, so the providers still prepare
                // the menu.
                if (presenter == null || !presenter.isOverflowShowing()) {
                    for (MenuEntryProvider provider : toolbar.menuHost.providers) {
                        ((FragmentMenuProvider) provider).fragments.prepareOptionsMenu(menu);
                    }
                }
                // The toolbar's callback is another wrapper, so this forwards to it and that
                // wrapper branches on its own type.
                MultiTypeWrapper wrapper = toolbar.menuCallback;
                if (wrapper != null) {
                    wrapper.onMenuModeChange(menu);
                    return;
                }
                return;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
        if (!Objects.equals(coordinatorLayout.o, insets)) {
            coordinatorLayout.o = insets;
            boolean willNotDraw = false;
            // The p field records whether there is a top system inset, and drawing is skipped only
            // with no top inset and no background: top 0 with a null background gives willNotDraw
            // true, while top 24 gives false.
            boolean hasTopInset = insets.getSystemWindowInsetTop() > 0;
            coordinatorLayout.p = hasTopInset;
            if (!hasTopInset && coordinatorLayout.getBackground() == null) {
                willNotDraw = true;
            }
            coordinatorLayout.setWillNotDraw(willNotDraw);
            WindowInsetsCompat impl = insets;
            // With unconsumed insets, children are scanned in index order, stopping at the first
            // one that fits system windows, has a behavior and finds the insets consumed.
            if (!impl.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                int index = 0;
                while (true) {
                    if (index >= childCount) {
                        break;
                    }
                    View childAt = coordinatorLayout.getChildAt(index);
                    WeakHashMap viewMap = ViewRegistry.viewMap;
                    if (childAt.getFitsSystemWindows()
                            && ((CoordinatorLayoutParams) childAt.getLayoutParams()).behavior != null
                            && impl.isConsumed()) {
                        break;
                    }
                    index++;
                }
            }
            // Layout is requested after any change, so the new insets take part in the next layout
            // pass.
            coordinatorLayout.requestLayout();
        }
        // The incoming insets are returned unmodified in every case.
        return insets;
    }

    @Override
    public View getChildAt(int index) {
        return ((ListLayoutManager) this.target).getChildAt(index);
    }

    @Override
    public ClipData getClip() {
        return ((ContentInfo) this.target).getClip();
    }

    @Override
    public int getParentEnd() {
        ListLayoutManager manager = (ListLayoutManager) this.target;
        return manager.height - manager.getBottomPadding();
    }

    @Override
    public int getParentStart() {
        return ((ListLayoutManager) this.target).getTopPadding();
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.target).getFlags();
    }

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo) this.target;
    }

    @Override
    public Flow getData() {
        return ((DataRepository) this.target).getData();
    }

    @Override
    public void onResponse(String data) {
        IsNeedUploadLogRsp isNeedLogupload = (IsNeedUploadLogRsp) FeedbackUtils.fromJson(IsNeedUploadLogRsp.class, data);
        FeedbackLogger feedbackLogger = (FeedbackLogger) this.target;
        if (isNeedLogupload != null) {
            // Records are loaded once; new records are added both to storage and to this list, so
            // later entries and the start loop below see them.
            TaggedAdapter dataSoucer = TaggedAdapter.acquire();
            TaggedAdapter.release();
            ArrayList<UploadRecord> uploadTasks = dataSoucer.loadUploadTasks();
            if (isNeedLogupload.getFeedback() != null && isNeedLogupload.isRequireLog()) {
                // When logs are required but the feedback array is empty, the method returns
                // without starting stored records; when logs are not required, it still falls
                // through and starts them.
                if (isNeedLogupload.getFeedback() == null || isNeedLogupload.getFeedback().length == 0) {
                    return;
                }
                for (IsNeedUploadLogRsp.FeedbackData fbUploadTaskNeedLog : isNeedLogupload.getFeedback()) {
                    if (fbUploadTaskNeedLog != null) {
                        // Each entry bumps a per-app, per-fbId counter and reports an event with
                        // codes 9 and 4 before any task work.
                        IdMarkerStore.incrementCount(feedbackLogger.appId, fbUploadTaskNeedLog.getFbId());
                        IdMarkerStore.reportEvent(feedbackLogger.appId, fbUploadTaskNeedLog.getFbId(), 9, 4);
                        String str = feedbackLogger.appId;
                        String fbId = fbUploadTaskNeedLog.getFbId();
                        boolean isRequireSupplementary = fbUploadTaskNeedLog.isRequireSupplementary();
                        String clientCmd = fbUploadTaskNeedLog.getClientCmd();
                        FeedbackLogger.forApp(feedbackLogger.appId).getClass();
                        long logBeginTime = fbUploadTaskNeedLog.getLogBeginTime();
                        FeedbackLogger.forApp(feedbackLogger.appId).getClass();
                        long logEndTime = fbUploadTaskNeedLog.getLogEndTime();
                        long maxFileSize = isNeedLogupload.getMaxFileSize();
                        UploadRecord existingTask = null;
                        ClientCommand clientCommand = null;
                        // An unparsable client command is ignored and leaves clientCommand null
                        // instead of aborting the entry.
                        try {
                            if (!TextUtils.isEmpty(clientCmd)) {
                                KeyedExecutor.forKey(str).getClass();
                                clientCommand = FeedbackUtils.parseConfig(clientCmd);
                            }
                        } catch (Exception unused) {
                        }
                        // A stored time range for the fbId replaces the reply's begin and end
                        // times, but only on the supplementary path; plain upload records keep the
                        // reply times.
                        TimeRange currentConfig = FeedbackUtils.getConfigEntry(fbId);
                        long startTime;
                        if (currentConfig != null) {
                            startTime = currentConfig.start;
                        } else {
                            FeedbackLogger.forApp(str).getClass();
                            startTime = logBeginTime;
                        }
                        long endTime;
                        if (currentConfig != null) {
                            endTime = currentConfig.end;
                        } else {
                            FeedbackLogger.forApp(str).getClass();
                            endTime = logEndTime;
                        }
                        // Plain entries are matched by fbId against the loaded records: an unknown
                        // fbId creates a record with the reply's size limit and command, while a
                        // known one has its retry count reset to 0 and is stored again.
                        if (!isRequireSupplementary) {
                            boolean alreadyQueued = false;
                            if (!uploadTasks.isEmpty() && !TextUtils.isEmpty(fbId)) {
                                Iterator<UploadRecord> it = uploadTasks.iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    }
                                    UploadRecord fbUploadTaskFromLocal = it.next();
                                    if (fbUploadTaskFromLocal != null && TextUtils.equals(fbId, fbUploadTaskFromLocal.fbId)) {
                                        alreadyQueued = true;
                                        break;
                                    }
                                }
                            }
                            if (!alreadyQueued) {
                                UploadRecord fbUploadTask = new UploadRecord(0, logBeginTime, logEndTime, maxFileSize, str, fbId, null);
                                fbUploadTask.clientCmd = clientCmd;
                                TaggedAdapter.acquire().addUploadTask(fbUploadTask);
                                FeedbackUtils.addSafely(fbUploadTask, uploadTasks);
                            } else if (!uploadTasks.isEmpty() && !TextUtils.isEmpty(fbId)) {
                                Iterator<UploadRecord> it2 = uploadTasks.iterator();
                                while (true) {
                                    if (it2.hasNext()) {
                                        UploadRecord next = it2.next();
                                        if (next != null && TextUtils.equals(fbId, next.fbId)) {
                                            next.retryCount = 0;
                                            existingTask = next;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (existingTask != null) {
                                    TaggedAdapter.acquire().addUploadTask(existingTask);
                                }
                            }
                        } else if (!UploadTask.activeFbIds.contains(fbId)) {
                            LogCollectTask logCollectTask = new LogCollectTask(fbId, str, startTime, endTime, maxFileSize, clientCommand);
                            HashMap hashMap = new HashMap();
                            UploadRequest uploadRequest = new UploadRequest(hashMap, logCollectTask, 1);
                            uploadRequest.fileName = str;
                            hashMap.put("fbId", fbId);
                            hashMap.put("uid", FeedbackUtils.getOrCreateId(str));
                            hashMap.put("device", Build.BRAND + " " + Build.MODEL + "/" + Build.VERSION.RELEASE);
                            uploadRequest.post();
                        }
                    }
                }
            }
            // Starts one uploader per stored record that is not already active, restoring its
            // saved progress, retry count and parsed command.
            Iterator<UploadRecord> it3 = uploadTasks.iterator();
            while (true) {
                if (it3.hasNext()) {
                    UploadRecord next2 = it3.next();
                    if (next2 != null && !UploadTask.activeFbIds.contains(next2.fbId)) {
                        String tag = next2.tag;
                        String appId = next2.appId;
                        long beginTime = next2.beginTime;
                        long endTime = next2.endTime;
                        long maxSize = next2.maxFileSize;
                        String taskFbId = next2.fbId;
                        UploadTask uploader = new UploadTask(0, beginTime, endTime, maxSize, appId, taskFbId, tag);
                        if (!TextUtils.isEmpty(next2.clientCmd)) {
                            try {
                                uploader.command = FeedbackUtils.parseConfig(next2.clientCmd);
                            } catch (Exception unused2) {
                            }
                        }
                        uploader.uploadedBytes.set(next2.progress);
                        int status = next2.status;
                        // The stored status maps to networkType as follows: 1 gives 2, 2 gives 3,
                        // 3 gives 4, and any other value gives 1.
                        uploader.networkType = status != 1 ? status != 2 ? status != 3 ? 1 : 4 : 3 : 2;
                        uploader.retryCount.set(next2.retryCount);
                        uploader.execute();
                    }
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public Object construct() {
        Type type = (Type) this.target;
        if (type instanceof ParameterizedType) {
            Type type2 = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (type2 instanceof Class) {
                return EnumSet.noneOf((Class) type2);
            }
        }
        throw new JsonIOException("Invalid EnumSet type: " + type.toString());
    }

    public CacheState getState() {
        // Reads the cell's field directly through its updater and turns the NULL marker stored for
        // an empty cell back into null.
        AtomicStateCell cell = (AtomicStateCell) this.target;
        cell.getClass();
        MarkerSymbol nullSymbol = FlowSymbols.NULL;
        Object obj = AtomicStateCell.STATE_UPDATER.get(cell);
        if (obj == nullSymbol) {
            obj = null;
        }
        return (CacheState) obj;
    }

    @Override
    public int getChildBottomMargin(View view) {
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ListLayoutParams) view.getLayoutParams();
        // This only checks that the manager is non-null.
        Objects.requireNonNull((ListLayoutManager) this.target);
        return view.getBottom()
                + ((ListLayoutParams) view.getLayoutParams()).decorInsets.bottom
                + marginLayoutParams.bottomMargin;
    }

    @Override
    public int getChildTop(View view) {
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ListLayoutParams) view.getLayoutParams();
        Objects.requireNonNull((ListLayoutManager) this.target);
        return view.getTop()
                - ((ListLayoutParams) view.getLayoutParams()).decorInsets.top
                - marginLayoutParams.topMargin;
    }

    public void onFeedbackComplete() {
        // The finished flag lets only the first call do the full work, and later calls just touch
        // the manager. The first call reports an event and drops the task's marker entry and
        // forced-time entry. It then posts success to the main thread when a request is waiting,
        // and removes the task from the upload queue, the retry queue and the active set.
        if (((UploadTask) this.target).finished) {
            FeedbackUtils.touchManager(((UploadTask) this.target).logName);
            return;
        }
        ((UploadTask) this.target).finished = true;
        UploadTask fbUploader = (UploadTask) this.target;
        IdMarkerStore.reportEvent(fbUploader.logName, fbUploader.feedbackId, 17, fbUploader.networkType);
        UploadTask fbUploader2 = (UploadTask) this.target;
        String appId = fbUploader2.logName;
        String fbId = fbUploader2.feedbackId;
        synchronized (IdMarkerStore.class) {
            IdMarkerStore.getPrefs(appId).edit().remove(fbId).apply();
        }
        String str = ((UploadTask) this.target).feedbackId;
        // The forced-time map is kept as JSON under one preference key; a missing, empty or
        // unparsable value leaves map null and skips the removal.
        String forceTimeMap = SharedPrefsCache.getDefaultInstance(FeedbackUtils.appContext).getForceTimeMap();
        Map map = null;
        if (!TextUtils.isEmpty(forceTimeMap)) {
            try {
                map = (Map) new Gson().fromJson(forceTimeMap, new MapTypeToken().getType());
            } catch (Exception unused) {
            }
        }
        if (map != null) {
            // The map is rewritten without the finished fbId, and a null JSON string would remove
            // the key instead.
            if (map.containsKey(str)) {
                map.remove(str);
                SharedPrefsCache prefsCache = SharedPrefsCache.getDefaultInstance(FeedbackUtils.appContext);
                String json = new Gson().toJson(map);
                synchronized (prefsCache) {
                    SharedPreferences.Editor editor = json == null
                            ? prefsCache.preferences.edit().remove("key_fb_force_time_map")
                            : prefsCache.preferences.edit().putString("key_fb_force_time_map", json);
                    try {
                        // apply writes in the background; any Throwable here is swallowed so
                        // completion carries on.
                        editor.apply();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        FeedbackUtils.touchManager(((UploadTask) this.target).logName);
        PendingResult pendingResult = ((UploadTask) this.target).request;
        // Without a pending request there is no one to notify, so nothing is posted.
        if (pendingResult == null) {
            Handler handler = MainThreadPoster.mainHandler;
        } else {
            MainThreadPoster.mainHandler.post(new ResultRunnable(pendingResult));
        }
        UploadTask.removeFromQueue((UploadTask) this.target);
        UploadRetryQueue.removeEntry((UploadTask) this.target);
        // Leaving the active set last means onResponse cannot start this fbId again before both
        // queues have dropped the task.
        UploadTask.activeFbIds.remove(((UploadTask) this.target).feedbackId);
    }

    public void onFeedbackProgress(long data, long other) {
        // Forwards the progress values to the pending request on the main thread, when there is
        // one.
        PendingResult pendingResult = ((UploadTask) this.target).request;
        if (pendingResult == null) {
            Handler handler = MainThreadPoster.mainHandler;
        } else {
            MainThreadPoster.mainHandler.post(new ResultRunnable(pendingResult, data, other));
        }
    }

    // Keeps the cached state unless the new one may replace it: a read error or the
    // uninitialized state always gives way, data only to a newer version.
    public void updateState(CacheState newState) {
        Intrinsics.checkNotNullParameter(newState, "newState");
        AtomicStateCell cell;
        Object update;
        Object expected;

        // The decision is recomputed from a fresh read whenever another thread changed the cell
        // between the read and the compare-and-set.
        do {
            cell = (AtomicStateCell) this.target;
            cell.getClass();
            update = FlowSymbols.NULL;
            expected = AtomicStateCell.STATE_UPDATER.get(cell);
            if (expected == update) {
                expected = null;
            }
            CacheState state = (CacheState) expected;
            // With cached data at version 3, a new state at version 5 replaces it and one at
            // version 2 does not; a TerminalState is kept, and any other state class throws
            // NoWhenBranchMatchedException.
            if (state instanceof ReadErrorState ? false : !Intrinsics.areEqual(state, UninitializedState.INSTANCE)) {
                if (!(state instanceof DataState)) {
                    if (!(state instanceof TerminalState)) {
                        throw new NoWhenBranchMatchedException();
                    }
                } else {
                    int version = state.version;
                    if (newState.version > version) {
                        state = newState;
                    }
                }
            } else {
                state = newState;
            }
            // Both values are put back in the form the cell stores, with null as the NULL marker,
            // so the compare matches the raw field.
            if (expected == null) {
                expected = update;
            }
            if (state != null) {
                update = state;
            }
        } while (!cell.compareAndSet(expected, update));
    }

    @Override
    public Object updateData(BinaryFunction transform, Continuation continuation) {
        // The transform is wrapped in a TransformAction and the continuation passed through, so
        // the wrapped repository handles any suspension.
        return ((DataRepository) this.target).updateData(
                new TransformAction(transform, null),
                continuation);
    }

    public ListenerSubscription registerWindowLayoutListener(
            Object obj,
            KClass classToken,
            Activity activity,
            Function1 callback
    ) {
        try {
            Intrinsics.checkNotNullParameter(activity, "activity");
            ConsumerHandler handler = new ConsumerHandler(classToken, callback);
            Class<?> loadConsumerClass = loadConsumerClass();
            ClassLoader classLoader = (ClassLoader) this.target;
            Object preliminaryObject = Proxy.newProxyInstance(
                    classLoader,
                    new Class[]{loadConsumerClass},
                    handler);
            Intrinsics.checkNotNullExpressionValue(
                    preliminaryObject,
                    "newProxyInstance(loader,\u2026onsumerClass()), handler)"
            );
            Objects.requireNonNull(obj)
                    .getClass()
                    .getMethod(
                            "addWindowLayoutInfoListener",
                            Activity.class,
                            loadConsumerClass()
                    )
                    .invoke(obj, activity, preliminaryObject);
            return new ListenerSubscription(
                    obj.getClass().getMethod(
                            "removeWindowLayoutInfoListener",
                            loadConsumerClass()),
                    obj,
                    preliminaryObject);
        } catch (Throwable throwable) {
            // Any failure, including checked reflection exceptions, propagates as thrown rather
            // than wrapped.
            throw rethrowUnchecked(throwable);
        }
    }

    @Override
    public void onPanelClosedEmpty(int i) {
    }

    @Override
    public void onPanelSelectedEmpty(int i) {
    }

    @Override
    public void onStringEmpty(String string) {
    }

    @Override
    public String toString() {
        // Only type 7 wraps a ContentInfo, so only that type gets the bracketed description.
        switch (this.type) {
            case 7:
                return "ContentInfoCompat{" + ((ContentInfo) this.target) + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.target).getSource();
    }

    public void onFeedbackFailed(int error, String errorText) {
        // As with completion, only the first call does the full work. It posts the error to the
        // request, then drops the task if its retry count exceeds 5. Otherwise it records the task
        // in the retry queue, updating the count on an existing entry with the same feedbackId
        // instead of adding a duplicate, and reports progress. Both branches then remove the fbId
        // from the active set so a later reply can restart it.
        if (((UploadTask) this.target).finished) {
            FeedbackUtils.touchManager(((UploadTask) this.target).logName);
            return;
        }
        ((UploadTask) this.target).finished = true;

        FeedbackUtils.touchManager(((UploadTask) this.target).logName);
        MainThreadPoster.postResult(((UploadTask) this.target).request, error, errorText);

        // A retry count of 6 drops the task, while 5 or fewer keeps it for another attempt.
        if (((UploadTask) this.target).retryCount.get() > 5) {
            UploadRetryQueue.removeEntry((UploadTask) this.target);
            UploadTask.removeFromQueue((UploadTask) this.target);
        } else {
            UploadTask fbUploader = (UploadTask) this.target;
            if (fbUploader != null) {
                FeedbackUtils.touchManager(fbUploader.logName);
            }

            if (fbUploader != null && !FileKt.isBlank(fbUploader.feedbackId)) {
                UploadRetryQueue instance = UploadRetryQueue.getInstance();
                // Scan and insert share the entries lock, so two concurrent calls for the same
                // feedbackId cannot both add an entry.
                synchronized (instance.entries) {
                    Iterator<UploadTask> it = instance.entries.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            UploadTask fbUploader2 = it.next();
                            if (fbUploader2 == null) {
                                continue;
                            } else {
                                boolean equals;
                                // Two null feedbackIds count as a match.
                                if (fbUploader2.feedbackId == null && fbUploader.feedbackId == null) {
                                    equals = true;
                                } else if (fbUploader2.feedbackId == null) {
                                    equals = false;
                                } else {
                                    equals = fbUploader2.feedbackId.equals(fbUploader.feedbackId);
                                }
                                if (equals) {
                                    int count = fbUploader.retryCount.get();
                                    fbUploader2.retryCount.set(count);
                                    FeedbackUtils.touchManager(fbUploader.logName);
                                    break;
                                }
                            }
                        } else {
                            instance.entries.add(fbUploader);
                            break;
                        }
                    }
                }

                UploadRetryQueue.clearIfEmpty();
            }

            UploadTask.reportProgress((UploadTask) this.target);
        }

        UploadTask.activeFbIds.remove(((UploadTask) this.target).feedbackId);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure means this cast never fails at run time, so checked throwables pass through
        // unwrapped; the declared return type only lets callers write throw.
        throw (T) thrown;
    }
}
