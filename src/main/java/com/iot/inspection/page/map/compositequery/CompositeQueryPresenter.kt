/*
 * Presenter for the composite query screen, bound to that activity.
 */
package com.iot.inspection.page.map.compositequery

import com.iot.inspection.base.BasePresenter

class CompositeQueryPresenter(compositeQueryActivity: CompositeQueryActivity) :
    BasePresenter<CompositeQueryActivity>(compositeQueryActivity)
