/*
 * Presenter for the profile tab; it adds nothing to BasePresenter.
 */
package com.iot.inspection.page.main.mine

import com.iot.inspection.base.BasePresenter

class MinePresenter(mineFragment: MineFragment) : BasePresenter<MineFragment>(mineFragment) {
}
