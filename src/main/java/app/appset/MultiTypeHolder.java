/*
 * Packs many unrelated roles into one class, chosen by kind at construction, with each role's
 * state held in the untyped data and extra fields. Methods cast those fields to the types their
 * own role stores, so a method called on an instance built for another role can fail with
 * ClassCastException. The cookie role loads unexpired cookies from SharedPreferences, serves
 * loadForRequest from memory and rewrites storage after saveFromResponse. The RecyclerView roles
 * keep a ViewHolder-to-entry map with bit flags and an int array whose empty slots hold -1, which
 * the insert and remove methods keep shifted together.
 */
package app.appset;

import app.actionmode.CallbackWrapper;
import app.actionview.ActionModeWrapper;
import app.appcompat.ActionModeCleanup;
import app.appcompat.ActionModeDelegate;
import com.google.android.gms.common.GoogleApiAvailability;
import kotlin.collections.CollectionsKt;
import app.emoji.EmojiTextWatcher;
import app.emoji.EmojiEditableFactory;
import app.factory.Supplier;
import app.format.StringFormatter;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import app.inject.ContextHolder;
import tasks.TaskRunnable;
import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenu;
import vast.VastResponseCallback;
import kotlin.Result;
import app.service.ServiceConfig;
import app.service.ServiceImpl;
import app.solver.LinearVariable;
import androidx.constraintlayout.core.PriorityGoalRow;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import kotlin.text.StringsKt;
import kotlin.ResultKt;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo;
import okhttp3.internal.HostnamesKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.collection.k_2;
import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.h0_2;
import androidx.recyclerview.widget.l0_2;

import com.google.android.gms.internal.pal.F5;
import com.google.android.gms.internal.pal.F_2;
import com.google.android.gms.internal.pal.S3;
import com.google.android.gms.internal.pal.U3;
import com.google.android.gms.internal.pal.w_2;

import com.torrevel.player.ChannelFilterFunction;
import com.torrevel.player.MultiCaseFunction;

import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiTypeHolder implements OnCompleteListener, CookieJar, Supplier, Dns {
    public static MultiTypeHolder instance;

    // Selects which of the merged roles this instance plays
    public final int kind;
    /**
     * Role-dependent payload, for example the Context, EditText, color array, hostname, key
     * manager, SharedPreferences, layout map or int index array, depending on kind.
     */
    public Object data;
    /**
     * Second role-dependent payload, for example the executor, text watcher, offset array, address
     * list, primitive class or cookie list.
     */
    public Object extra;

    public MultiTypeHolder(int kind, Object extra, Object data) {
        this.kind = kind;
        this.extra = extra;
        this.data = data;
    }

    /**
     * Leaves data and extra null, unlike the single-int constructor, which fills them according to
     * kind.
     */
    public MultiTypeHolder(int kind, boolean marker) {
        this.kind = kind;
    }

    /**
     * Same as the first constructor with the arguments reordered; marker is not stored.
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
        // A separate single-thread executor from the scheduler, so work submitted through extra
        // runs on its own thread rather than behind the daily task.
        this.extra = Executors.newSingleThreadExecutor();
        this.data = context;
        // Runs once a day, starting immediately
        scheduler.scheduleAtFixedRate(new TaskRunnable(this, 6), 0L, 86400L, TimeUnit.SECONDS);
    }

    // Kind 1 constructor
    public MultiTypeHolder(EditText target) {
        this.kind = 1;
        this.data = target;
        EmojiTextWatcher textWatcher = new EmojiTextWatcher(target);
        this.extra = textWatcher;
        target.addTextChangedListener(textWatcher);
        // Lazily create the shared editable factory
        if (EmojiEditableFactory.instance == null) {
            Object lock = EmojiEditableFactory.lock;
            synchronized (lock) {
                if (EmojiEditableFactory.instance == null) {
                    EmojiEditableFactory factory = new EmojiEditableFactory();
                    try {
                        // Looks up the class without initialising it. Any failure is swallowed and
                        // leaves watcherClass unchanged, so the factory is still published.
                        EmojiEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                EmojiEditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {}
                    EmojiEditableFactory.instance = factory;
                }
            }
        }
        // Every EditText passed to this constructor shares the one factory instance.
        target.setEditableFactory(EmojiEditableFactory.instance);
    }

    // Kind 2 constructors
    public MultiTypeHolder(ArrayList<Integer> startAndEndColors, ArrayList<Float> startAndEndLocations) {
        this.kind = 2;
        // Both arrays are sized by the color list, so startAndEndLocations needs at least as many
        // entries or get(i) throws. For example, two colors with locations 0.0 and 1.0 give two
        // stops.
        int[] colors = new int[startAndEndColors.size()];
        float[] offsets = new float[startAndEndColors.size()];

        for (int i = 0; i < colors.length; ++i) {
            colors[i] = startAndEndColors.get(i);
            offsets[i] = startAndEndLocations.get(i);
        }

        this.data = colors; // color
        this.extra = offsets;
    }

    public MultiTypeHolder(int startColor, int endColor) {
        this.kind = 2;
        this.data = new int[]{startColor, endColor};
        this.extra = new float[]{0.0f, 1.0f};
    }

    public MultiTypeHolder(int startColor, int midColor, int endColor) {
        this.kind = 2;
        this.data = new int[]{startColor, midColor, endColor};
        // Three evenly spaced stops, with the middle color at 0.5.
        this.extra = new float[]{0.0f, 0.5f, 1.0f};
    }

    // Kind 5 constructor
    public MultiTypeHolder(String dnsHostname, List dnsResult) {
        this.kind = 5;
        // Rejects a null hostname with an exception. The address list is not checked, and lookup
        // returns it as given.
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
                    // data starts as an empty SparseIntArray, and extra holds the shared
                    // GoogleApiAvailability instance.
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
                // Layout-info role: data maps each ViewHolder to its flag entry, and extra is the
                // set that removeViewHolder scans.
                this.data = new SimpleArrayMap<>();
                this.extra = new k_2();
                return;
        }
    }

    // Kind 12 constructor
    public MultiTypeHolder(U3 internalKeysetManager, Class primitiveClass) {
        this.kind = 12;
        // Accepts primitiveClass only if it is a key of internalKeysetManager.b or is Void.
        // Void.class always passes, and any other class missing from that key set throws
        // IllegalArgumentException.
        if (internalKeysetManager.b.keySet().contains(primitiveClass) || Void.class.equals(primitiveClass)) {
            this.data = internalKeysetManager;
            this.extra = primitiveClass;
        } else {
            String message = StringFormatter.format("Given internalKeyMananger ", internalKeysetManager.toString(),
                    " does not support primitive class ", primitiveClass.getName());
            throw new IllegalArgumentException(message);
        }
    }

    // Kind 14 constructor (CookieJar)
    public MultiTypeHolder(SharedPreferences prefs) {
        this.kind = 14;
        // The prefs are kept in data so saveCookies can write back to the same store.
        this.data = prefs;
        this.extra = new ArrayList<Cookie>();
        try {
            // A missing key leaves the list empty. Malformed JSON fails in the JSONArray
            // constructor, is caught by the outer catch and also leaves the list empty.
            String cookiesJson = prefs.getString("ad_cookies", null);
            if (cookiesJson != null) {
                JSONArray array = new JSONArray(cookiesJson);
                long now = System.currentTimeMillis();
                for (int i = 0, size = array.length(); i < size; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    long expiresAt = obj != null ? obj.optLong("expiresAt", 0L) : 0L;
                    // Skips non-object entries and cookies already expired at load time, including
                    // those without expiresAt, since it defaults to 0.
                    if (obj == null || expiresAt <= now) continue;
                    Object result;
                    // Each cookie is parsed on its own, so one bad entry becomes a Kotlin Result
                    // failure and is dropped instead of ending the whole load.
                    try {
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
            ResultKt.createFailure(e);
        }
    }

    // Kind 16 constructor
    public MultiTypeHolder(PriorityGoalRow source) {
        this.kind = 16;
        this.extra = source;
    }

    @Override
    public String toString() {
        // Only kind 16 has a custom form: the nine entries of values from the LinearVariable in
        // data, then the variable itself. With data null the result is "[ ] null".
        if (kind != 16) return super.toString();
        LinearVariable entry = (LinearVariable) this.data;
        String values = "[ ";
        if (entry != null) {
            for (int i = 0; i < 9; ++i) {
                values += entry.values[i] + " ";
            }
        }
        return values + "] " + entry;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List cookies) {
        Intrinsics.checkNotNullParameter(url, "url");

        for (Cookie cookie : (List<Cookie>) cookies) {
            // Before each incoming cookie is added, stored entries that the MultiCaseFunction
            // predicate matches for it are removed, so those entries are replaced rather than kept
            // beside it.
            CollectionsKt.removeAll((ArrayList) this.extra, new MultiCaseFunction(cookie, 0));
            ((ArrayList<Cookie>) this.extra).add(cookie);
        }

        // After all additions, the list is pruned with ChannelFilterFunction.
        CollectionsKt.removeAll((ArrayList) this.extra, new ChannelFilterFunction(0));

        // Persists on every call, even when the response carried no cookies.
        saveCookies();
    }

    @Override
    public List lookup(String hostname) throws UnknownHostException {
        Intrinsics.checkNotNullParameter(hostname, "hostname");

        String host = (String) this.data;
        if (!Intrinsics.areEqual(host, hostname)) {
            String message = StringFormatter.format(
                    "BootstrapDns called for ", hostname, " instead of ", host);
            throw new UnknownHostException(message);
        }

        return (List) this.extra;
    }

    @Override
    public synchronized List loadForRequest(HttpUrl url) {
        Intrinsics.checkNotNullParameter(url, "url");
        long now = System.currentTimeMillis();
        // Returns a fresh list each time. Expired cookies are skipped here but stay in extra.
        ArrayList<Cookie> list = new ArrayList<>();

        for (Cookie cookie : (ArrayList<Cookie>) this.extra) {
            boolean notExpired = cookie.expiresAt() > now;
            if (notExpired && cookie.matches(url)) {
                list.add(cookie);
            }
        }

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
        // data holds a ContextHolder whose value is the Context, and extra a VastResponseCallback
        // whose get() yields the ServiceConfig. Each call builds a new ServiceImpl.
        Context context = (Context) ((ContextHolder) this.data).value;
        ServiceConfig config = (ServiceConfig) ((VastResponseCallback) this.extra).get();
        ServiceImpl impl = new ServiceImpl(context, config);
        return impl;
    }

    public void recordPostLayoutInfo(ViewHolder viewHolder, ItemHolderInfo info) {
        // Stores the post-layout info in the holder's entry and sets bit 8, which popFromSet later
        // reads with flag 8. A holder without an entry gets a new one, which is added to the map.
        l0_2 entry = (l0_2) ((SimpleArrayMap) this.data).get(viewHolder);

        if (entry != null) {
            entry.c = info;
            entry.a |= 8;
            return;
        }
        entry = l0_2.a();
        entry.c = info;
        entry.a |= 8;
        ((SimpleArrayMap) this.data).put(viewHolder, entry);
    }

    public void clearIndices() {
        // Resets every slot to -1 and drops the list in extra. data is still null if
        // ensureCapacity has not run yet.
        if (data != null) {
            Arrays.fill((int[]) this.data, -1);
        }
        extra = null;
    }

    public void ensureCapacity(int index) {
        // Grows data so that index is a valid slot. The first call allocates max(index, 10) + 1
        // slots, so index 3 gives 11. Later growth doubles: length 11 with index 30 goes to 22,
        // then 44.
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
            // Copies the old slots and fills only the new tail with -1.
            System.arraycopy(data, 0, result, 0, ((int[]) data).length);
            Arrays.fill(result, ((int[]) data).length, result.length, -1);
            data = result;
        }

    }

    public void onItemsInserted(int positionStart, int itemCount) {
        if (data != null) {
            // Positions at or beyond the current length are ignored. Otherwise slots from
            // positionStart shift right by itemCount, slots pushed past the end are dropped, and
            // the gap is set to -1. For example, [5,6,7,-1,...] after inserting 2 at 1 becomes
            // [5,-1,-1,6,7,...].
            if (positionStart < ((int[]) data).length) {
                ensureCapacity(positionStart + itemCount); // start + count

                System.arraycopy((int[]) data, positionStart, (int[]) data, positionStart + itemCount, ((int[]) data).length - positionStart - itemCount);

                Arrays.fill((int[]) data, positionStart, positionStart + itemCount, -1);

                if (extra != null) {
                    // Entries of extra whose c is at or after positionStart move up by itemCount,
                    // matching the shifted slots.
                    for (int i = ((ArrayList) extra).size() - 1; i >= 0; --i) {
                        h0_2 op = (h0_2) ((ArrayList) extra).get(i);
                        if (op.c >= positionStart) {
                            op.c += itemCount;
                        }
                    }
                }
            }
        }
    }

    public void onItemsRemoved(int positionStart, int itemCount) {
        if (data != null) {
            // Slots after the removed range shift left by itemCount, and the freed tail is set to
            // -1. For example, [5,6,7,8,...] after removing 1 at 1 becomes [5,7,8,...,-1].
            if (positionStart < ((int[]) data).length) {
                ensureCapacity(positionStart + itemCount);

                System.arraycopy((int[]) data, positionStart + itemCount, (int[]) data, positionStart, ((int[]) data).length - positionStart - itemCount);

                Arrays.fill((int[]) data, ((int[]) data).length - itemCount, ((int[]) data).length, -1);

                if (extra != null) {
                    // Walks backwards so that remove(i) does not shift entries not yet visited.
                    // For a removal of 2 at 3: c=4 is dropped, c=7 becomes 5 and c=2 stays.
                    for (int i = ((ArrayList) extra).size() - 1; i >= 0; --i) {
                        h0_2 op = (h0_2) ((ArrayList) extra).get(i);
                        if (op.c >= positionStart) {
                            if (op.c < positionStart + itemCount) {
                                ((ArrayList) extra).remove(i);
                            } else {
                                op.c -= itemCount;
                            }
                        }
                    }
                }
            }
        }
    }

    // Kind 12
    public F5 buildKeysetProto(com.google.android.gms.internal.pal.n_2 serializedKeyFormat) throws GeneralSecurityException {
        // Requires data to hold a U3, so only kind 12 works here. The serialized format is parsed
        // by the manager's S3, passed through d(), then used by a() to make the key. Next,
        // keyManager.d(), key.a() and keyManager.b() are set on the builder's message through
        // F5.r, s and t, in that order. An F_2 raised anywhere becomes a GeneralSecurityException.
        try {
            // Lets the compiler accept the catch below
            if (false) {
                throw (F_2) null;
            }
            final U3 keyManager = (U3) data;
            final S3 factory = keyManager.a();
            final com.google.android.gms.internal.pal.h_2 keyFormat = factory.b(serializedKeyFormat);
            factory.d(keyFormat);
            final com.google.android.gms.internal.pal.h_2 key = factory.a(keyFormat);
            final w_2 builder = F5.m();
            final String typeUrl = keyManager.d();
            // Before each setter, a set e flag triggers f() and is cleared, so every field write
            // repeats this check.
            if (builder.e) {
                builder.f();
                builder.e = false;
            }
            F5.r((F5) builder.d, typeUrl);
            final com.google.android.gms.internal.pal.m_2 keyValue = key.a();
            if (builder.e) {
                builder.f();
                builder.e = false;
            }
            F5.s((F5) builder.d, keyValue);
            final int materialType = keyManager.b();
            if (builder.e) {
                builder.f();
                builder.e = false;
            }
            F5.t((F5) builder.d, materialType);
            return (F5) builder.d();
        } catch (F_2 cause) {
            throw new GeneralSecurityException("Unexpected proto", cause);
        }
    }

    public void finishActionMode(androidx.appcompat.view.ActionMode mode) {
        // First ends the wrapped callback's mode, then tears down the delegate's UI. It removes
        // cleanupRunnable when actionModeView is set, fades the bar out, clears actionMode,
        // reapplies insets and runs finishActionModeCleanup.
        CallbackWrapper wrapper = (CallbackWrapper) this.data;
        ((ActionMode.Callback) wrapper.callback).onDestroyActionMode(wrapper.wrapActionMode(mode));
        ActionModeDelegate delegate = (ActionModeDelegate) this.extra;
        if (delegate.actionModeView != null)
            delegate.window.getDecorView().removeCallbacks(delegate.cleanupRunnable);
        if (delegate.actionModeBar != null) {
            ViewPropertyAnimatorCompat fadeAnim = delegate.fadeAnimation;

            // The previous fade is cancelled first so that two animations don't drive the bar's
            // alpha at the same time.
            if (fadeAnim != null) {
                fadeAnim.cancel();
            }

            ViewPropertyAnimatorCompat anim = ViewCompat.animate(delegate.actionModeBar);
            anim.alpha(0f);
            delegate.fadeAnimation = anim;

            anim.setListener(new ActionModeCleanup(this, 2));
        }

        delegate.actionMode = null;
        ViewGroup container = delegate.actionModeContainer;
        ViewCompat.requestApplyInsets(container);

        delegate.finishActionModeCleanup();
    }

    public boolean prepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        // Reapplies insets, then hands the callback a wrapped mode and a wrapped menu. The menu
        // wrapper is cached in menuMap under the framework menu, so repeated prepares reuse one
        // MenuWrapperICS.
        ViewGroup container = ((ActionModeDelegate) this.extra).actionModeContainer;
        ViewCompat.requestApplyInsets(container);
        CallbackWrapper wrapper = (CallbackWrapper) this.data;
        ActionMode.Callback callback = (ActionMode.Callback) wrapper.callback;
        ActionModeWrapper wrapped = wrapper.wrapActionMode(mode);
        SimpleArrayMap wrappedMenus = (SimpleArrayMap) wrapper.menuMap;
        Menu wrappedMenu = (Menu) wrappedMenus.get(menu);
        if (wrappedMenu == null) {
            wrappedMenu = new MenuWrapperICS((Context) wrapper.context, (SupportMenu) menu);
            wrappedMenus.put(menu, wrappedMenu);
        }
        return callback.onPrepareActionMode(wrapped, wrappedMenu);
    }

    // CookieJar
    public void saveCookies() {
        // Writes only persistent cookies, so session cookies live in memory alone and are absent
        // after the constructor reloads. Any failure is swallowed and leaves the stored value as
        // it was.
        try {
            JSONArray array = new JSONArray();
            for (Cookie cookie : (ArrayList<Cookie>) this.extra) {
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
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
    }

    public static Cookie parseCookie(JSONObject obj) throws JSONException {
        // Rebuilds a cookie from the keys saveCookies writes. A missing key throws JSONException.
        // An untrimmed name or value, a path without a leading '/', or a domain that
        // toCanonicalHost rejects throws IllegalArgumentException.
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
        // A non-positive expiry becomes Long.MIN_VALUE; for example, 0 maps to Long.MIN_VALUE,
        // which then passes the upper clamp unchanged.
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
        // Both branches canonicalise the domain in the same way. Only the builder call chosen
        // below differs: hostOnlyDomain or domain.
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
        // commit() is synchronous and reports success. A false result is logged with the package
        // name and raised as AppSetIdException.
        if (!preferences.edit().putLong("app_set_id_last_used_time", now).commit()) {
            String packageName = String.valueOf(context.getPackageName());
            Log.e("AppSet",
                    packageName.length() != 0 ? "Failed to store app set ID last used time for App ".concat(packageName)
                    : new String("Failed to store app set ID last used time for App "));
            throw new AppSetIdException("Failed to store the app set ID last used time.");
        }
    }

    public ItemHolderInfo popFromSet(ViewHolder viewHolder, int flag) {
        // Clears flag in the holder's entry and returns its info: flag 4 returns b, flag 8 returns
        // c, and other flags throw. A missing entry or unset bit returns null. Once neither 4 nor
        // 8 remains, the entry is removed, emptied and released through l0_2.d, whatever other
        // bits it had. For example, a=12 with pop 8 leaves a=4 and the entry in place.
        int index = ((SimpleArrayMap) this.data).indexOfKey(viewHolder);
        if (index < 0) return null;

        l0_2 entry = (l0_2) ((SimpleArrayMap) this.data).valueAt(index);
        if (entry == null || (entry.a & flag) == 0) return null;

        entry.a &= ~flag;
        Object info;
        if (flag == 4) {
            info = entry.b;
        } else if (flag == 8) {
            info = entry.c;
        } else {
            throw new IllegalArgumentException("Must provide flag PRE or POST");
        }

        if ((entry.a & 12) == 0) {
            ((SimpleArrayMap) this.data).removeAt(index);

            entry.a = 0;
            entry.b = null;
            entry.c = null;
            l0_2.d.release(entry);
        }

        return (ItemHolderInfo) info;
    }

    public void removeFromPreLayout(ViewHolder viewHolder) {
        // Clears only the lowest bit (-2 is ~1) and leaves bits 4 and 8 and the map entry in
        // place.
        l0_2 entry = (l0_2) ((SimpleArrayMap) this.data).get(viewHolder);
        if (entry == null) {
            return;
        }
        entry.a = entry.a & -2;
    }

    public void removeViewHolder(ViewHolder viewHolder) {
        // Searches the k_2 in extra from index f-1 downward, calling c() first whenever c is set.
        // The first slot holding viewHolder is overwritten with the shared k_2.g marker and c is
        // set. Afterwards the map entry is removed and released, as in popFromSet.
        k_2 changedSet = (k_2) this.extra;
        if (changedSet.c) changedSet.c();
        for (int i = changedSet.f - 1; i >= 0; --i) {
            if (changedSet.c) changedSet.c();
            if (viewHolder == changedSet.e[i]) {
                Object DELETED = k_2.g;
                if (changedSet.e[i] != DELETED) {
                    changedSet.e[i] = DELETED;
                    changedSet.c = true;
                }
                break;
            }
        }

        l0_2 entry = (l0_2) ((SimpleArrayMap) this.data).remove(viewHolder);
        if (entry != null) {
            entry.a = 0;
            entry.b = null;
            entry.c = null;
            l0_2.d.release(entry);
        }
    }
}
