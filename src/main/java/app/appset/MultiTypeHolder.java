package app.appset;

import app.appcompat.ActionModeCleanup;
import app.appcompat.ActionModeDelegate;
import app.emoji.ChangeWatcher;
import app.emoji.ISpanWatcher;
import vast.VastResponseCallback;
import app.service.ServiceConfig;
import app.service.ServiceImpl;
import app.solver.LinearVariable;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportActionModeWrapper.CallbackWrapper;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.constraintlayout.core.PriorityGoalRow;
import androidx.core.util.Pools;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.internal.pal.InvalidProtocolBufferException;
import com.google.android.gms.internal.pal.KeyData;
import com.google.android.gms.internal.pal.KeyTypeManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.base.Supplier;

import com.torrevel.player.ChannelFilterFunction;
import com.torrevel.player.MultiCaseFunction;

import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.internal.HostnamesKt;
import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.HideRunnable;

/**
 * One object plays one role, chosen by kind; data and extra hold different types per kind, and
 * each method casts them, so calling a method meant for another kind throws ClassCastException.
 */
public class MultiTypeHolder implements OnCompleteListener, CookieJar, Supplier, Dns {
    public static MultiTypeHolder instance;

    // Selects which of the merged roles this instance plays
    public final int kind;
    public Object data;
    public Object extra;

    public MultiTypeHolder(int kind, Object extra, Object data) {
        this.kind = kind;
        this.extra = extra;
        this.data = data;
    }

    /**
     * The boolean only picks this signature; data and extra stay null.
     */
    public MultiTypeHolder(int kind, boolean marker) {
        this.kind = kind;
    }

    /**
     * Same fields as the first constructor, with data and extra in the opposite argument order.
     */
    public MultiTypeHolder(Object data, Object extra, int kind, boolean marker) {
        this.kind = kind;
        this.data = data;
        this.extra = extra;
    }

    // Kind 0 constructor
    public MultiTypeHolder(Context context) {
        this.kind = 0;
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // Work handed to this executor runs one task at a time, in submission order.
        this.extra = Executors.newSingleThreadExecutor();
        this.data = context;
        // Runs once a day, starting immediately
        scheduler.scheduleAtFixedRate(new HideRunnable(this, 6), 0L, 86400L, TimeUnit.SECONDS);
    }

    // Kind 1 constructor
    public MultiTypeHolder(EditText target) {
        this.kind = 1;
        this.data = target;
        ChangeWatcher changeWatcher = new ChangeWatcher(target);
        this.extra = changeWatcher;
        target.addTextChangedListener(changeWatcher);
        // Lazily create the shared editable factory
        if (ISpanWatcher.instance == null) {
            Object lock = ISpanWatcher.lock;
            synchronized (lock) {
                // Checked again under the lock so two racing threads create only one factory.
                if (ISpanWatcher.instance == null) {
                    ISpanWatcher factory = new ISpanWatcher();
                    try {
                        // A failed class lookup is ignored; the factory is still installed.
                        ISpanWatcher.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                ISpanWatcher.class.getClassLoader());
                    } catch (Throwable ignored) {}
                    ISpanWatcher.instance = factory;
                }
            }
        }
        target.setEditableFactory(ISpanWatcher.instance);
    }

    // Kind 2 constructors
    public MultiTypeHolder(ArrayList<Integer> startAndEndColors, ArrayList<Float> startAndEndLocations) {
        this.kind = 2;
        // Both arrays are sized from the colors list, so the locations list needs at least as many
        // entries; extra locations are ignored and a null element fails on unboxing.
        int[] positions = new int[startAndEndColors.size()];
        float[] offsets = new float[startAndEndColors.size()];

        for (int i = 0; i < positions.length; ++i) {
            positions[i] = startAndEndColors.get(i);
            offsets[i] = startAndEndLocations.get(i);
        }

        // data holds the colors and extra the matching stops, index for index.
        this.data = positions; // color
        this.extra = offsets;
    }

    /**
     * Two colors get evenly spread stops at 0 and 1.
     */
    public MultiTypeHolder(int startColor, int endColor) {
        this.kind = 2;
        this.data = new int[]{startColor, endColor};
        this.extra = new float[]{0.0f, 1.0f};
    }

    public MultiTypeHolder(int startColor, int midColor, int endColor) {
        this.kind = 2;
        this.data = new int[]{startColor, midColor, endColor};
        this.extra = new float[]{0.0f, 0.5f, 1.0f};
    }

    // Kind 5 constructor
    public MultiTypeHolder(String dnsHostname, List dnsResult) {
        this.kind = 5;
        // A null hostname throws before any field is set.
        Intrinsics.checkNotNullParameter(dnsHostname, "dnsHostname");
        this.data = dnsHostname;
        this.extra = dnsResult;
    }

    // Kind 9, 10 and 11 constructor; any other kind gets the layout info maps
    public MultiTypeHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 9:
                this.data = "LibraryVersion";
                this.extra = null;
                return;
            case 10:
                {
                    GoogleApiAvailability defaults = GoogleApiAvailability.getInstance();
                    this.data = new SparseIntArray();
                    this.extra = defaults;
                    return;
                }
            case 11:
                this.data = new ArrayList<>();
                this.extra = new ArrayList<>();
                new ArrayList<>();
                return;
            default:
                this.data = new SimpleArrayMap<>();
                this.extra = new LongSparseArray<>();
                return;
        }
    }

    // Kind 12 constructor
    public MultiTypeHolder(KeyTypeManager internalKeysetManager, Class primitiveClass) {
        this.kind = 12;
        // Void.class is accepted even when the manager's primitive factories lack it; anything else
        // throws and no object is built.
        if (internalKeysetManager.primitiveFactories.keySet().contains(primitiveClass) || Void.class.equals(primitiveClass)) {
            this.data = internalKeysetManager;
            this.extra = primitiveClass;
        } else {
            String message = "Given internalKeyMananger " + internalKeysetManager.toString()
                    + " does not support primitive class " + primitiveClass.getName();
            throw new IllegalArgumentException(message);
        }
    }

    // Kind 14 constructor (CookieJar)
    public MultiTypeHolder(SharedPreferences prefs) {
        this.kind = 14;
        this.data = prefs;
        this.extra = new ArrayList<Cookie>();
        try {
            // A missing key leaves the jar empty.
            String cookiesJson = prefs.getString("ad_cookies", null);
            if (cookiesJson != null) {
                JSONArray array = new JSONArray(cookiesJson);
                // One timestamp for the whole load, so every entry is judged against the same
                // instant.
                long now = System.currentTimeMillis();
                for (int i = 0, size = array.length(); i < size; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    long expiresAt = obj != null ? obj.optLong("expiresAt", 0L) : 0L;
                    // Null entries and entries without expiresAt, which default to 0, are skipped
                    // before parsing.
                    if (obj == null || expiresAt <= now) continue;
                    Object result;
                    try {
                        // A malformed cookie drops only that entry.
                        result = parseCookie(obj);
                    } catch (Throwable e) {
                        result = ResultKt.createFailure(e);
                    }
                    Cookie cookie = result instanceof Result.Failure ? null : (Cookie) result;
                    if (cookie != null) {
                        ((ArrayList<Cookie>) this.extra).add(cookie);
                    }
                }
            }
        } catch (Throwable e) {
            // Bad JSON stops the load, but cookies already added stay in the jar.
            ResultKt.createFailure(e);
        }
    }

    // Kind 16 constructor
    public MultiTypeHolder(PriorityGoalRow source) {
        // data stays null here; toString handles that case.
        this.kind = 16;
        this.extra = source;
    }

    @Override
    public String toString() {
        if (kind != 16) return super.toString();
        LinearVariable entry = (LinearVariable) this.data;
        String values = "[ ";
        if (entry != null) {
            // Exactly nine values are printed, so entry.values needs at least nine slots.
            for (int i = 0; i < 9; ++i) {
                values += entry.values[i] + " ";
            }
        }
        // With no entry this gives "[ ] null".
        return values + "] " + entry;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List cookies) {
        Intrinsics.checkNotNullParameter(url, "url");

        for (Cookie cookie : (List<Cookie>) cookies) {
            // The removal runs before the add, so the incoming cookie is never removed by its own
            // filter.
            CollectionsKt.removeAll((ArrayList) this.extra, new MultiCaseFunction(cookie, 0));
            ((ArrayList<Cookie>) this.extra).add(cookie);
        }

        CollectionsKt.removeAll((ArrayList) this.extra, new ChannelFilterFunction(0));

        // Saved on every call, even when the list is empty; only persistent cookies reach storage.
        saveCookies();
    }

    @Override
    public List lookup(String hostname) throws UnknownHostException {
        Intrinsics.checkNotNullParameter(hostname, "hostname");

        String host = (String) this.data;
        if (!Intrinsics.areEqual(host, hostname)) {
            String message =
                    "BootstrapDns called for " + hostname + " instead of " + host;
            throw new UnknownHostException(message);
        }

        return (List) this.extra;
    }

    @Override
    public synchronized List loadForRequest(HttpUrl url) {
        Intrinsics.checkNotNullParameter(url, "url");
        long now = System.currentTimeMillis();
        ArrayList<Cookie> list = new ArrayList<>();

        for (Cookie cookie : (ArrayList<Cookie>) this.extra) {
            boolean notExpired = cookie.expiresAt() > now;
            if (notExpired && cookie.matches(url)) {
                list.add(cookie);
            }
        }

        // A fresh list, so callers cannot change the jar through it.
        return list;
    }

    @Override
    public void onComplete(Task task) {
        // extra is the map of pending task sources; the finished one leaves it.
        Map pending = (Map) this.extra;
        pending.remove((TaskCompletionSource) this.data);
    }

    @Override
    public Object get() {
        Context context = (Context) ((Supplier) this.data).get();
        ServiceConfig config = (ServiceConfig) ((VastResponseCallback) this.extra).get();
        ServiceImpl impl = new ServiceImpl(context, config);
        return impl;
    }

    /**
     * Sets bit 8 and the info on the holder's entry, creating and storing an entry when none
     * exists; popFromSet with flag 8 hands this info back.
     */
    public void recordPostLayoutInfo(ViewHolder viewHolder, ItemHolderInfo info) {
        InfoRecord entry = (InfoRecord) ((SimpleArrayMap) this.data).get(viewHolder);

        if (entry != null) {
            entry.postInfo = info;
            entry.flags |= 8;
            return;
        }
        entry = InfoRecord.obtain();
        entry.postInfo = info;
        entry.flags |= 8;
        ((SimpleArrayMap) this.data).put(viewHolder, entry);
    }

    /**
     * Keeps the array length and resets every slot to -1; the op list in extra is dropped.
     */
    public void clearIndices() {
        if (data != null) {
            Arrays.fill((int[]) this.data, -1);
        }
        extra = null;
    }

    /**
     * The first array has max(index, 10) + 1 slots: index 3 gives 11, index 40 gives 41. Later
     * growth doubles until index fits (11, with index 30, goes to 22 and then 44); old values are
     * kept and new slots are -1.
     */
    public void ensureCapacity(int index) {
        if (data == null) {
            data = new int[Math.max(index, 10) + 1];
            Arrays.fill((int[]) data, -1);
        }
        else if (index >= ((int[]) data).length) {
            int capacity = ((int[]) data).length;
            while (capacity <= index) {
                capacity *= 2;
            }
            int[] result = new int[capacity];
            System.arraycopy(data, 0, result, 0, ((int[]) data).length);
            Arrays.fill(result, ((int[]) data).length, result.length, -1);
            data = result;
        }

    }

    /**
     * Starts past the array end are ignored. Example with length 11, start 2, count 3: slots 2..7
     * move to 5..10, the old 8..10 are lost, and 2..4 become -1.
     */
    public void onItemsInserted(int positionStart, int itemCount) {
        if (data != null) {
            if (positionStart < ((int[]) data).length) {
                ensureCapacity(positionStart + itemCount); // start + count

                System.arraycopy((int[]) data, positionStart, (int[]) data, positionStart + itemCount, ((int[]) data).length - positionStart - itemCount);

                Arrays.fill((int[]) data, positionStart, positionStart + itemCount, -1);

                if (extra != null) {
                    for (int i2 = ((ArrayList) extra).size() - 1; i2 >= 0; --i2) {
                        FullSpanItem op = (FullSpanItem) ((ArrayList) extra).get(i2);
                        // Positions at or after positionStart rise by itemCount to match the
                        // shift.
                        if (op.position >= positionStart) {
                            op.position += itemCount;
                        }
                    }
                }
            }
        }
    }

    /**
     * Example with length 11, start 2, count 3: slots 5..10 move to 2..7, and 8..10 become -1.
     */
    public void onItemsRemoved(int positionStart, int itemCount) {
        if (data != null) {
            if (positionStart < ((int[]) data).length) {
                // Guarantees the array is longer than positionStart + itemCount, so the copy
                // length below is not negative.
                ensureCapacity(positionStart + itemCount);

                System.arraycopy((int[]) data, positionStart + itemCount, (int[]) data, positionStart, ((int[]) data).length - positionStart - itemCount);

                Arrays.fill((int[]) data, ((int[]) data).length - itemCount, ((int[]) data).length, -1);

                if (extra != null) {
                    // Walks backwards so removing an op does not skip the one after it.
                    for (int i2 = ((ArrayList) extra).size() - 1; i2 >= 0; --i2) {
                        FullSpanItem op = (FullSpanItem) ((ArrayList) extra).get(i2);
                        if (op.position >= positionStart) {
                            // Ops inside the removed range are dropped; later ones move down by
                            // itemCount.
                            if (op.position < positionStart + itemCount) {
                                ((ArrayList) extra).remove(i2);
                            } else {
                                op.position -= itemCount;
                            }
                        }
                    }
                }
            }
        }
    }

    // Kind 12
    public KeyData buildKeysetProto(ByteString serializedKeyFormat) throws GeneralSecurityException {
        try {
            // Lets the compiler accept the catch below
            if (false) {
                throw (InvalidProtocolBufferException) null;
            }
            final KeyTypeManager keyManager = (KeyTypeManager) data;
            final KeyTypeManager.KeyFactory factory = keyManager.keyFactory();
            final Object keyFormat = factory.parseKeyFormat(serializedKeyFormat);
            factory.validateKeyFormat(keyFormat);
            final ByteString key = factory.createKey(keyFormat);
            final String typeUrl = keyManager.getKeyType();
            final int materialType = keyManager.keyMaterialType();
            return new KeyData(typeUrl, key, materialType);
        } catch (InvalidProtocolBufferException cause) {
            throw new GeneralSecurityException("Unexpected proto", cause);
        }
    }

    public void finishActionMode(ActionMode mode) {
        CallbackWrapper wrapper = (CallbackWrapper) this.data;
        wrapper.onDestroyActionMode(mode);
        ActionModeDelegate activityContainer = (ActionModeDelegate) this.extra;
        // The pending cleanup runnable is removed only while actionModeView is set.
        if (activityContainer.actionModeView != null)
            activityContainer.window.getDecorView().removeCallbacks(activityContainer.cleanupRunnable);
        if (activityContainer.actionModeBar != null) {
            ViewPropertyAnimatorCompat fadeAnim = activityContainer.fadeAnimation;

            // A running fade is cancelled first so two animators never drive the same bar.
            if (fadeAnim != null) {
                fadeAnim.cancel();
            }

            ViewPropertyAnimatorCompat anim = ViewCompat.animate(activityContainer.actionModeBar);
            anim.alpha(0f);
            activityContainer.fadeAnimation = anim;

            anim.setListener(new ActionModeCleanup(this, 2));
        }

        // Cleared before insets are requested and before finishActionModeCleanup runs.
        activityContainer.actionMode = null;
        ViewGroup container = activityContainer.actionModeContainer;
        ViewCompat.requestApplyInsets(container);

        activityContainer.finishActionModeCleanup();
    }

    public boolean prepareActionMode(ActionMode mode, Menu menu) {
        ViewGroup container = ((ActionModeDelegate) this.extra).actionModeContainer;
        // Insets are requested before the callback prepares the menu.
        ViewCompat.requestApplyInsets(container);
        CallbackWrapper wrapper = (CallbackWrapper) this.data;
        // The wrapper keeps one menu wrapper per native menu, so repeated prepares reuse it; the
        // menu must be a SupportMenu.
        return wrapper.onPrepareActionMode(mode, menu);
    }

    // CookieJar
    public void saveCookies() {
        // Rewrites the whole ad_cookies value each time; apply() writes asynchronously and reports
        // no failure.
        try {
            JSONArray array = new JSONArray();
            for (Cookie cookie : (ArrayList<Cookie>) this.extra) {
                // Session cookies live only in memory and are gone after a restart.
                if (!cookie.persistent()) continue;
                JSONObject obj = new JSONObject();
                obj.put("name", cookie.name());
                obj.put("value", cookie.value());
                obj.put("domain", cookie.domain());
                obj.put("path", cookie.path());
                obj.put("expiresAt", cookie.expiresAt());
                obj.put("secure", cookie.secure());
                obj.put("httpOnly", cookie.httpOnly());
                obj.put("hostOnly", cookie.hostOnly());
                array.put(obj);
            }
            ((SharedPreferences) this.data).edit().putString("ad_cookies",
                    array.toString()).apply();
        } catch (Throwable e3) {
            // Errors are not rethrown; if building the JSON fails, the stored value stays as it
            // was.
            ResultKt.createFailure(e3);
        }
    }

    /**
     * A missing field throws JSONException; an untrimmed name or value, a path without a leading
     * "/", or an unusable domain throws IllegalArgumentException.
     */
    public static Cookie parseCookie(JSONObject obj) throws JSONException {
        String name = obj.getString("name");
        Intrinsics.checkNotNullExpressionValue(name, "getString(...)");
        if (!Intrinsics.areEqual(StringsKt.trim(name).toString(), name)) {
            throw new IllegalArgumentException("name is not trimmed");
        }
        String value = obj.getString("value");
        Intrinsics.checkNotNullExpressionValue(value, "getString(...)");
        if (!Intrinsics.areEqual(StringsKt.trim(value).toString(), value)) {
            throw new IllegalArgumentException("value is not trimmed");
        }
        String path = obj.getString("path");
        Intrinsics.checkNotNullExpressionValue(path, "getString(...)");
        if (!StringsKt.startsWith(path, "/", false)) {
            throw new IllegalArgumentException("path must start with '/'");
        }
        long expiresAt = obj.getLong("expiresAt");
        // Zero or negative becomes Long.MIN_VALUE, which loadForRequest always treats as expired.
        if (expiresAt <= 0L) {
            expiresAt = Long.MIN_VALUE;
        }
        // Latest supported expiry: 9999-12-31T23:59:59.999Z
        if (expiresAt > 253402300799999L) {
            expiresAt = 253402300799999L;
        }
        String domain = obj.getString("domain");
        boolean hostOnly = obj.getBoolean("hostOnly");
        Intrinsics.checkNotNull(domain);
        String canonicalDomain;
        boolean isHostOnly;
        // Both branches canonicalize the domain the same way; only isHostOnly differs.
        if (hostOnly) {
            canonicalDomain = HostnamesKt.toCanonicalHost(domain);
            if (canonicalDomain == null) {
                throw new IllegalArgumentException("unexpected domain: ".concat(domain));
            }
            isHostOnly = true;
        } else {
            canonicalDomain = HostnamesKt.toCanonicalHost(domain);
            if (canonicalDomain == null) {
                throw new IllegalArgumentException("unexpected domain: ".concat(domain));
            }
            isHostOnly = false;
        }
        boolean secure = obj.getBoolean("secure");
        boolean httpOnly = obj.getBoolean("httpOnly");
        // The builder checks the same rules again and marks the cookie persistent.
        Cookie.Builder builder = new Cookie.Builder().name(name).value(value).expiresAt(expiresAt).path(path);
        builder = isHostOnly ? builder.hostOnlyDomain(canonicalDomain) : builder.domain(canonicalDomain);
        if (secure) builder.secure();
        if (httpOnly) builder.httpOnly();
        return builder.build();
    }

    public static final SharedPreferences getAppSetPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("app_set_id_storage", 0);
    }

    public static final void storeLastUsedTime(Context context) throws AppSetIdException {
        SharedPreferences preferences = getAppSetPreferences(context);
        long now = System.currentTimeMillis();
        // commit() is synchronous and returns false on failure, which this turns into
        // AppSetIdException.
        if (!preferences.edit().putLong("app_set_id_last_used_time", now).commit()) {
            String packageName = String.valueOf(context.getPackageName());
            Log.e("AppSet",
                    packageName.length() != 0 ? "Failed to store app set ID last used time for App ".concat(packageName)
                    : new String("Failed to store app set ID last used time for App "));
            throw new AppSetIdException("Failed to store the app set ID last used time.");
        }
    }

    /**
     * Returns null when the holder is absent, its entry is null, or the flag's bits are not set,
     * so an invalid flag with no set bits also returns null instead of throwing.
     */
    public ItemHolderInfo popFromSet(ViewHolder viewHolder, int flag) {
        int index = ((SimpleArrayMap) this.data).indexOfKey(viewHolder);
        if (index < 0) return null;

        InfoRecord entry = (InfoRecord) ((SimpleArrayMap) this.data).valueAt(index);
        if (entry == null || (entry.flags & flag) == 0) return null;

        // The bits are cleared before the flag is checked, so an invalid flag with set bits loses
        // them and then throws.
        entry.flags &= ~flag;
        Object returnVal;
        if (flag == 4) {
            returnVal = entry.preInfo;
        } else if (flag == 8) {
            returnVal = entry.postInfo;
        } else {
            throw new IllegalArgumentException("Must provide flag PRE or POST");
        }

        // 12 is 4 | 8; once neither remains, the entry is removed, reset and released, whatever
        // other bits it had.
        if ((entry.flags & 12) == 0) {
            ((SimpleArrayMap) this.data).removeAt(index);

            entry.flags = 0;
            entry.preInfo = null;
            entry.postInfo = null;
            InfoRecord.POOL.release(entry);
        }

        return (ItemHolderInfo) returnVal;
    }

    public void removeFromPreLayout(ViewHolder viewHolder) {
        InfoRecord entry = (InfoRecord) ((SimpleArrayMap) this.data).get(viewHolder);
        if (entry == null) {
            return;
        }
        // Clears only bit 0; the entry stays stored.
        entry.flags = entry.flags & -2;
    }

    public void removeViewHolder(ViewHolder viewHolder) {
        LongSparseArray changedSet = (LongSparseArray) this.extra;
        // Only the last matching slot is removed, and the loop stops there.
        for (int i = changedSet.size() - 1; i >= 0; --i) {
            if (viewHolder == changedSet.valueAt(i)) {
                changedSet.removeAt(i);
                break;
            }
        }

        InfoRecord entry = (InfoRecord) ((SimpleArrayMap) this.data).remove(viewHolder);
        if (entry != null) {
            // Fields are reset before release so the entry keeps no references.
            entry.flags = 0;
            entry.preInfo = null;
            entry.postInfo = null;
            InfoRecord.POOL.release(entry);
        }
    }

    /**
     * A holder's layout record: flag bits (1 disappeared, 4 pre-layout, 8 post-layout) and the
     * item info saved before and after layout.
     */
    public static final class InfoRecord {
        // Up to 20 released records are kept for reuse.
        public static final Pools.SimplePool<InfoRecord> POOL = new Pools.SimplePool<>(20);
        public int flags;
        public ItemHolderInfo preInfo;
        public ItemHolderInfo postInfo;

        public static InfoRecord obtain() {
            InfoRecord record = POOL.acquire();
            return record != null ? record : new InfoRecord();
        }
    }

    /**
     * An item of a staggered grid that spans every column; only its adapter position is kept.
     */
    public static final class FullSpanItem {
        public int position;
    }
}
