/*
 * Every kind returns false from both callbacks, which under the MenuItem contract stops the item's
 * action view from expanding or collapsing.
 */
package app.listeners

import android.view.MenuItem

class MenuActionExpandListener(val kind: Int) : MenuItem.OnActionExpandListener {
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean{
        when (kind) {
            0 -> return false
            1 -> return false
            else -> return false
        }
    }
    override fun onMenuItemActionExpand(item: MenuItem): Boolean{
        when (kind) {
            0 -> return false
            1 -> return false
            else -> return false
        }
    }
}
