/*
 * Decides where arrow-key focus goes when the framework's choice would leave the container view.
 * It uses, in turn, the focused view's nextFocus ids, the sentinel id focus_non_view to hold focus
 * in place, and up to four ids per direction read for the container itself. A container layout
 * passes its focusSearch result to findNextFocus as the candidate and reports focus changes to
 * setLastFocusedView. Targets are looked up by id from the container outward, then narrowed to a
 * concrete focusable view by resolveFocusable.
 */
package com.garlavo.android.nlwidgetkit.layout.focus

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.garlavo.android.nlwidgetkit.R
import java.util.HashMap

class FocusHelper(private val view: View, attrs: AttributeSet) : FocusItem {

    /**
     * Starts null and changes only through setLastFocusedView.
     */
    override var lastFocusedView: View? = null
        private set

    /**
     * Read once at construction, so later changes to the container's nextFocus ids do not reach
     * findByDirection. isFocusNonView still reads the live values.
     */
    private val nextFocusIds: NextFocusIds = NextFocusIds(view, attrs)

    fun setLastFocusedView(child: View?, focused: View?) {
        lastFocusedView = focused
    }

    /**
     * A candidate inside the container is returned unchanged, and the overrides below apply only
     * when the candidate lies outside or is null. Example: moving right out of the container from
     * a child whose nextFocusRightId is focus_non_view returns that same child, so focus stays
     * put.
     */
    fun findNextFocus(focused: View?, direction: Int, candidate: View?): View? {

        var result = candidate

        if (null != focused) {

            if (!isDescendantOfView(result)) {
                // The focused view's own id takes priority over the container's list. If that id's
                // target cannot be resolved, the framework's candidate is kept.
                if (hasNextFocusId(focused, direction)) {
                    result = if (isFocusNonView(focused, direction)) {
                        focused
                    } else {
                        findNextFocusById(focused, direction) ?: result
                    }
                } else if (isFocusNonView(view, direction)) {
                    result = focused
                } else {
                    result = findByDirection(direction) ?: result
                }
            }

        } else {
            // With no focused view the result is null, whatever the candidate was.
            result = focused
        }

        return result
    }


    /**
     * Walks up the parent chain and returns true if any ancestor is the container. The parameter
     * shadows the field, so this.view is the container. A null view gives false.
     */
    protected fun isDescendantOfView(view: View?): Boolean {
        var result = false
        if (view != null) {
            val parent = view.parent
            result = parent == this.view || parent is ViewGroup && isDescendantOfView(parent as View?)
        }

        return result
    }

    /**
     * Directions other than the four arrows give false.
     */
    protected fun isFocusNonView(view: View, direction: Int): Boolean {

        var result = false

        when (direction) {

            View.FOCUS_LEFT -> {
                if (R.id.focus_non_view == view.nextFocusLeftId) {
                    result = true
                }
            }

            View.FOCUS_UP -> {
                if (R.id.focus_non_view == view.nextFocusUpId) {
                    result = true
                }
            }

            View.FOCUS_RIGHT -> {
                if (R.id.focus_non_view == view.nextFocusRightId) {
                    result = true
                }
            }

            View.FOCUS_DOWN -> {
                if (R.id.focus_non_view == view.nextFocusDownId) {
                    result = true
                }
            }

        }

        return result
    }

    /**
     * Also true when the id is the focus_non_view sentinel. Non-arrow directions give false.
     */
    protected fun hasNextFocusId(view: View, direction: Int): Boolean {

        var result = false

        when (direction) {

            View.FOCUS_LEFT -> {
                if (View.NO_ID != view.nextFocusLeftId) {
                    result = true
                }
            }

            View.FOCUS_UP -> {
                if (View.NO_ID != view.nextFocusUpId) {
                    result = true
                }
            }

            View.FOCUS_RIGHT -> {
                if (View.NO_ID != view.nextFocusRightId) {
                    result = true
                }
            }

            View.FOCUS_DOWN -> {
                if (View.NO_ID != view.nextFocusDownId) {
                    result = true
                }
            }

        }

        return result
    }

    /**
     * Tries the container's ids in slot order and skips unset ids and the sentinel. The first id
     * that names a visible, enabled view resolving to something focusable wins. Example: if the
     * first id's view is hidden and the second resolves, the second is returned.
     */
    private fun findByDirection(direction: Int): View? {

        var result: View? = null

        val ids = nextFocusIds.getIdsForDirection(direction)

        if (null != ids) {

            var id: Int
            var targetView: View?

            for (i in ids.indices) {

                id = ids[i]!!

                if (View.NO_ID != id && R.id.focus_non_view != id) {

                    targetView = findViewByIdInHierarchy(id)

                    if (null != targetView && View.VISIBLE == targetView.visibility && targetView.isEnabled) {
                        result = resolveFocusable(targetView)
                        if (null != result) {
                            break
                        }
                    }

                }

            }

        }

        return result
    }

    /**
     * An unset id, a non-arrow direction or an id with no matching view gives null.
     */
    protected fun findNextFocusById(view: View, direction: Int): View? {

        var result: View? = null

        if (View.FOCUS_LEFT == direction) {

            if (View.NO_ID != view.nextFocusLeftId) {
                result = resolveFocusable(findViewByIdInHierarchy(view.nextFocusLeftId))
            }

        } else if (View.FOCUS_RIGHT == direction) {

            if (View.NO_ID != view.nextFocusRightId) {
                result = resolveFocusable(findViewByIdInHierarchy(view.nextFocusRightId))
            }

        } else if (View.FOCUS_UP == direction) {

            if (View.NO_ID != view.nextFocusUpId) {
                result = resolveFocusable(findViewByIdInHierarchy(view.nextFocusUpId))
            }

        } else if (View.FOCUS_DOWN == direction) {

            if (View.NO_ID != view.nextFocusDownId) {
                result = resolveFocusable(findViewByIdInHierarchy(view.nextFocusDownId))
            }

        }


        return result
    }

    /**
     * For a FocusContainer target, prefers its remembered view, then its first focusable
     * descendant. Failing those, or for any other view, returns the target itself if focusable.
     * Re-entering a container therefore returns focus to the child it last held.
     */
    protected fun resolveFocusable(view: View?): View? {

        var result: View? = null

        if (null != view) {

            if (view is FocusContainer) {

                result = (view as FocusContainer).lastFocusedView

                if (null != result && isFocusableView(result)) {
                    return result
                }

                if (view is ViewGroup) {

                    result = findFocusableInGroup(view)

                    if (null != result) {
                        return result
                    }

                }

            }

            if (isFocusableView(view)) {
                result = view
            } else {
                result = null
            }

        }

        return result
    }

    /**
     * Searches depth-first in child order, and a null or childless group gives null. A child group
     * holding any focusable view passes isFocusableView itself, so the group is returned rather
     * than the view inside it.
     */
    private fun findFocusableInGroup(group: ViewGroup?): View? {

        if (null == group || group.childCount <= 0) {
            return null
        }

        var result: View? = null
        val size = group.childCount

        var target: View?

        var i = 0

        while (i < size) {

            target = group.getChildAt(i)

            if (isFocusableView(target)) {
                result = target
                break
            }

            if (target is ViewGroup) {
                result = findFocusableInGroup(target)
                if (null != result) {
                    break
                }
            }

            i++

        }

        return result
    }


    /**
     * Searches the root's subtree, then each ancestor's whole subtree in turn, so the match
     * nearest the container wins over a same-id view further out.
     */
    private fun findViewByIdInHierarchy(id: Int, root: View? = view): View? {

        var result: View? = null

        if (null != root) {

            result = root.findViewById(id)

            if (null == result) {
                val parent = root.parent
                if (parent is ViewGroup) {
                    result = findViewByIdInHierarchy(id, parent)
                }
            }
        }

        return result
    }

    protected fun isFocusableView(view: View?): Boolean {
        // The view must be focusable, or a group holding a focusable view. In touch mode, the view must also be focusable in touch
        // mode.
        return view != null && View.VISIBLE == view.visibility && (view.isFocusable || view is ViewGroup && view.hasFocusable()) && (!view.isInTouchMode || view.isFocusableInTouchMode)
    }

    /**
     * Each arrow direction maps to four ids. Slot 0 is the view's standard nextFocus id, and slots
     * 1 to 3 come from IFocusView attributes, defaulting to NO_ID. Without a TypedArray those
     * slots stay null. A null view or null attrs leaves the map empty.
     */
    class NextFocusIds(view: View?, attrs: AttributeSet?) {

        private val idsByDirection = HashMap<Int, Array<Int?>>()

        init {

            if (null != view && null != attrs) {

                val context: Context? = view.context
                var array: TypedArray? = null

                if (null != context) {
                    array = context.obtainStyledAttributes(attrs, R.styleable.IFocusView, 0, 0)
                }

                var ids: Array<Int?> = arrayOfNulls<Int>(4)

                ids[0] = view.nextFocusLeftId

                if (null != array) {
                    ids[1] = array.getResourceId(R.styleable.IFocusView_nextFocusLeft2, View.NO_ID)
                    ids[2] = array.getResourceId(R.styleable.IFocusView_nextFocusLeft3, View.NO_ID)
                    ids[3] = array.getResourceId(R.styleable.IFocusView_nextFocusLeft4, View.NO_ID)
                }

                idsByDirection.put(View.FOCUS_LEFT, ids)

                ids = arrayOfNulls<Int>(4)
                ids[0] = view.nextFocusRightId
                if (null != array) {
                    ids[1] = array.getResourceId(R.styleable.IFocusView_nextFocusRight2, View.NO_ID)
                    ids[2] = array.getResourceId(R.styleable.IFocusView_nextFocusRight3, View.NO_ID)
                    ids[3] = array.getResourceId(R.styleable.IFocusView_nextFocusRight4, View.NO_ID)
                }

                idsByDirection.put(View.FOCUS_RIGHT, ids)


                ids = arrayOfNulls<Int>(4)
                ids[0] = view.nextFocusUpId
                if (null != array) {
                    ids[1] = array.getResourceId(R.styleable.IFocusView_nextFocusUp2, View.NO_ID)
                    ids[2] = array.getResourceId(R.styleable.IFocusView_nextFocusUp3, View.NO_ID)
                    ids[3] = array.getResourceId(R.styleable.IFocusView_nextFocusUp4, View.NO_ID)
                }

                idsByDirection.put(View.FOCUS_UP, ids)


                ids = arrayOfNulls<Int>(4)
                ids[0] = view.nextFocusDownId
                if (null != array) {
                    ids[1] = array.getResourceId(R.styleable.IFocusView_nextFocusDown2, View.NO_ID)
                    ids[2] = array.getResourceId(R.styleable.IFocusView_nextFocusDown3, View.NO_ID)
                    ids[3] = array.getResourceId(R.styleable.IFocusView_nextFocusDown4, View.NO_ID)
                }

                idsByDirection.put(View.FOCUS_DOWN, ids)

                if (null != array) {
                    array.recycle()
                }

            }
        }

        /**
         * Null for directions not stored, such as FOCUS_FORWARD.
         */
        fun getIdsForDirection(direction: Int): Array<Int?>? {
            return idsByDirection[direction]
        }

    }

}
