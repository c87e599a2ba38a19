/*
 * Presenter tied to the problem submission activity, adding nothing beyond BasePresenter.
 */
package com.iot.inspection.page.problemsubmit

import com.iot.inspection.base.BasePresenter

class ProblemSubmitPresenter(problemSubmitActivity: ProblemSubmitActivity) : BasePresenter<ProblemSubmitActivity>(problemSubmitActivity) {
}
