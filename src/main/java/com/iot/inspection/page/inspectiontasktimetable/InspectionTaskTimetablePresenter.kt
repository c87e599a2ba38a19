/*
 * Declares the presenter for the timetable screen, bound to its activity through BasePresenter.
 */
package com.iot.inspection.page.inspectiontasktimetable

import com.iot.inspection.base.BasePresenter

class InspectionTaskTimetablePresenter(inspectionTaskActivity: InspectionTaskTimetableActivity) : BasePresenter<InspectionTaskTimetableActivity>(inspectionTaskActivity){
}
