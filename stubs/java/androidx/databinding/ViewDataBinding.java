// Stand-in for androidx.databinding.ViewDataBinding (the data-binding runtime, which no registry
// serves), written for the generated binding classes of the SIP module. It does the runtime's work:
//  - inflateInternal/bind find the binding class of a layout from the root view's tag
//    ("layout/<name>_0", "layout-land/<name>_0"): <package>.<Name>Binding[Land]Impl, where the
//    package is that of the binding class that asks (found on the call stack);
//  - mapBindings fills the bindings array from the views' tags ("layout/<name>_N" on the root,
//    "binding_N" on bound views), from the given view ids, and binds included layouts (children
//    tagged "layout/<included>_0") into the slots the IncludedLayouts give;
//  - a LiveData registered through updateLiveDataRegistration is observed through the lifecycle
//    owner, and a change runs the bindings again (on the main looper, once the owner is started).
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding extends BaseObservable {
    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final String LAYOUT_TAG_PREFIX = "layout";
    /** Root view -> its binding (what setRootTag records); neither keeps the other alive. */
    private static final Map<View, WeakReference<ViewDataBinding>> sRootBindings = new WeakHashMap<>();

    protected final DataBindingComponent mBindingComponent;
    private final View mRoot;
    private final LiveDataListener[] mLocalFieldObservers;
    private ViewDataBinding mContainingBinding;
    private LifecycleOwner mLifecycleOwner;
    private LifecycleEventObserver mOnStartListener;
    private boolean mPendingRebind;
    private boolean mRegisteringObserver;
    private Handler mUiHandler;
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            if (mLifecycleOwner != null && !mLifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                return; // runs when the owner starts
            }
            executePendingBindings();
        }
    };

    /**
     * Unlike the library constructor, this one does not check that the calling thread has a Looper
     * and sets up no Choreographer.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mBindingComponent = (DataBindingComponent) bindingComponent;
        mRoot = root;
        mLocalFieldObservers = new LiveDataListener[localFieldCount];
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Runs the pending bindings now; an included binding hands this to the binding holding it. */
    public void executePendingBindings() {
        if (mContainingBinding != null) {
            mContainingBinding.executePendingBindings();
        } else {
            executeBindingsInternal();
        }
    }

    /**
     * The library version also guards against re-entry by posting a rebind requested while
     * bindings run, and it calls OnRebindCallbacks, which can halt the rebind. This stub has
     * neither, so executeBindings can run nested.
     */
    private void executeBindingsInternal() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executeBindingsInternal();
    }

    protected void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        if (mUiHandler == null) {
            mUiHandler = new Handler(Looper.getMainLooper());
        }
        // The library checks the owner's started state before posting and, on API 16 and later,
        // posts through Choreographer frame callbacks. Here the post always goes to a main-looper
        // Handler and the runnable checks the state, so under Robolectric the rebind runs only
        // when the main looper is idled.
        mUiHandler.post(mRebindRunnable);
    }

    /**
     * The library stores the binding in the view's keyed tag R.id.dataBinding; this stub keeps it
     * in the weak map instead.
     */
    protected void setRootTag(View view) {
        synchronized (sRootBindings) {
            sRootBindings.put(view, new WeakReference<>(this));
        }
    }

    /** The binding whose root is this view, or null. */
    private static ViewDataBinding getBinding(View view) {
        synchronized (sRootBindings) {
            WeakReference<ViewDataBinding> binding = sRootBindings.get(view);
            return binding == null ? null : binding.get();
        }
    }

    protected void setContainedBinding(ViewDataBinding binding) {
        if (binding != null) {
            binding.mContainingBinding = this;
        }
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        if (mLifecycleOwner == lifecycleOwner) {
            return;
        }
        if (mLifecycleOwner != null && mOnStartListener != null) {
            mLifecycleOwner.getLifecycle().removeObserver(mOnStartListener);
        }
        mLifecycleOwner = lifecycleOwner;
        if (lifecycleOwner != null) {
            if (mOnStartListener == null) {
                mOnStartListener = (source, event) -> {
                    if (event == Lifecycle.Event.ON_START) {
                        executePendingBindings();
                    }
                };
            }
            lifecycleOwner.getLifecycle().addObserver(mOnStartListener);
        }
        for (LiveDataListener listener : mLocalFieldObservers) {
            if (listener != null) {
                listener.observe();
            }
        }
    }

    /**
     * Observes the LiveData for this local field (dropping the one observed before). Returns true when
     * the registration changed.
     */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> observable) {
        LiveDataListener listener = mLocalFieldObservers[localFieldId];
        if (listener != null && listener.target == observable) {
            return false;
        }
        if (listener != null) {
            listener.stop();
            mLocalFieldObservers[localFieldId] = null;
        }
        if (observable == null) {
            return listener != null;
        }
        listener = new LiveDataListener(localFieldId, observable);
        mLocalFieldObservers[localFieldId] = listener;
        listener.observe();
        return true;
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (mRegisteringObserver) {
            return; // the first delivery on registering: the value was just read
        }
        if (onFieldChange(localFieldId, object, fieldId)) {
            requestRebind();
        }
    }

    private final class LiveDataListener implements Observer<Object> {
        final int localFieldId;
        final LiveData<?> target;
        LifecycleOwner observedWith;

        LiveDataListener(int localFieldId, LiveData<?> target) {
            this.localFieldId = localFieldId;
            this.target = target;
        }

        @SuppressWarnings("unchecked")
        void observe() {
            stop();
            if (mLifecycleOwner == null) {
                return; // observed once a lifecycle owner is set
            }
            observedWith = mLifecycleOwner;
            mRegisteringObserver = true;
            try {
                ((LiveData<Object>) target).observe(mLifecycleOwner, this);
            } finally {
                mRegisteringObserver = false;
            }
        }

        void stop() {
            if (observedWith != null) {
                target.removeObserver(this);
                observedWith = null;
            }
        }

        @Override
        public void onChanged(Object value) {
            handleFieldChange(localFieldId, target, 0);
        }
    }

    protected static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    public static float safeUnbox(Float boxed) {
        return boxed == null ? 0f : boxed;
    }

    /** Which included layouts sit under a bound view: their names, binding slots and layout ids. */
    protected static class IncludedLayouts {
        final String[][] layouts;
        final int[][] indexes;
        final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }

    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapView(bindingComponent, root, bindings, includes, viewsWithIds, true, callerBindingPackage());
        return bindings;
    }

    private static void mapView(DataBindingComponent component, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot, String bindingPackage) {
        if (!isRoot && getBinding(view) != null) {
            return; // the root of another binding (a custom view that bound its own layout)
        }
        Object tagObject = view.getTag();
        String tag = tagObject instanceof String ? (String) tagObject : null;
        int index = -1;
        if (isRoot && tag != null && tag.startsWith(LAYOUT_TAG_PREFIX)) {
            index = trailingNumber(tag);
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)) {
            index = trailingNumber(tag);
        }
        if (index >= 0) {
            if (bindings[index] == null) {
                bindings[index] = view;
            }
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            int idIndex = viewsWithIds.get(view.getId(), -1);
            if (idIndex >= 0 && bindings[idIndex] == null) {
                bindings[idIndex] = view;
            }
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        String[] includedNames = includes != null && index >= 0 ? includes.layouts[index] : null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int k = includedNames == null ? -1 : indexOf(includedNames, layoutNameOf(child));
            if (k >= 0) {
                int slot = includes.indexes[index][k];
                if (bindings[slot] == null) {
                    bindings[slot] = bindTo(component, child, includes.layoutIds[index][k], bindingPackage);
                }
            } else {
                mapView(component, child, bindings, includes, viewsWithIds, false, bindingPackage);
            }
        }
    }

    private static int trailingNumber(String tag) {
        int start = tag.lastIndexOf('_') + 1;
        if (start == 0 || start == tag.length()) {
            return -1;
        }
        for (int i = start; i < tag.length(); i++) {
            if (!Character.isDigit(tag.charAt(i))) {
                return -1;
            }
        }
        return Integer.parseInt(tag.substring(start));
    }

    private static int indexOf(String[] names, String name) {
        if (name != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** "layout-land/call_controls_fragment_0" -> "call_controls_fragment"; null for other tags. */
    private static String layoutNameOf(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof String)) {
            return null;
        }
        String s = (String) tag;
        int slash = s.indexOf('/');
        if (!s.startsWith(LAYOUT_TAG_PREFIX) || slash < 0 || !s.endsWith("_0")) {
            return null;
        }
        return s.substring(slash + 1, s.length() - 2);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return (T) bindTo((DataBindingComponent) bindingComponent, view, layoutId, callerBindingPackage());
    }

    protected static ViewDataBinding bind(Object bindingComponent, View root, int layoutId) {
        return bindTo((DataBindingComponent) bindingComponent, root, layoutId, callerBindingPackage());
    }

    /** Makes (or finds) the binding of a layout's root view: <package>.<Name>Binding[Qualifier]Impl. */
    private static ViewDataBinding bindTo(DataBindingComponent component, View root, int layoutId, String bindingPackage) {
        ViewDataBinding existing = getBinding(root);
        if (existing != null) {
            return existing;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith(LAYOUT_TAG_PREFIX) || layoutNameOf(root) == null) {
            throw new IllegalArgumentException("view has no layout tag: "
                    + root.getResources().getResourceEntryName(layoutId));
        }
        String folder = ((String) tag).substring(0, ((String) tag).indexOf('/'));
        StringBuilder name = new StringBuilder(bindingPackage).append('.');
        appendCamel(name, layoutNameOf(root), '_');
        name.append("Binding");
        if (folder.length() > LAYOUT_TAG_PREFIX.length()) {
            appendCamel(name, folder.substring(LAYOUT_TAG_PREFIX.length() + 1), '-');
        }
        name.append("Impl");
        try {
            Class<?> type = Class.forName(name.toString(), true, ViewDataBinding.class.getClassLoader());
            Constructor<?> constructor = type.getConstructor(DataBindingComponent.class, View.class);
            return (ViewDataBinding) constructor.newInstance(component, root);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() instanceof RuntimeException ? e.getCause() : e;
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException("cannot bind " + name, e);
        }
    }

    private static void appendCamel(StringBuilder out, String words, char separator) {
        boolean upper = true;
        for (int i = 0; i < words.length(); i++) {
            char c = words.charAt(i);
            if (c == separator) {
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
    }

    /** The package of the generated binding class that called into this runtime. */
    private static String callerBindingPackage() {
        // The library finds binding classes through its generated DataBinderMapper. Here, when no
        // binding subclass is on the stack this throws IllegalStateException, so
        // DataBindingUtil.inflate called straight from an activity or fragment fails, where the
        // library would inflate the layout.
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
                .map(StackWalker.StackFrame::getDeclaringClass)
                .filter(c -> c != ViewDataBinding.class && ViewDataBinding.class.isAssignableFrom(c))
                .findFirst()
                .map(Class::getPackageName)
                .orElseThrow(() -> new IllegalStateException("not called from a binding class")));
    }
}
