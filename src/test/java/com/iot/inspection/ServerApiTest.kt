/*
 * API tests against the server that TestHost starts before each test. They cover login, the
 * messages normalError gives for a wrong password and for a missing token, listing tickets by
 * state and by page, and one new ticket moved from state 0 through 1 to 2.
 */
package com.iot.inspection

import com.iot.inspection.api.AuthApi
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.config.AuthStore
import com.iot.inspection.ext.normalError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerApiTest {
    @Before
    fun setUp() = TestHost.start()

    @Test
    fun loginReturnsStoredStaff() {
        val wrapper = AuthApi.login(TestHost.PHONE, TestHost.PASSWORD).blockingFirst()
        assertTrue(wrapper.success)
        assertEquals(TestHost.PHONE, wrapper.data!!.mobileNumber)
        assertTrue(wrapper.data!!.token.isNotEmpty())
    }

    @Test
    fun wrongPasswordGivesServerMessage() {
        val wrapper = AuthApi.login(TestHost.PHONE, "wrong").normalError().blockingFirst()
        assertFalse(wrapper.success)
        assertEquals("用户名或密码错误", wrapper.info)
    }

    @Test
    fun callWithoutTokenGivesAuthMessage() {
        // Clears the stored login so the call goes out without it; the server's 401 comes back
        // through normalError as the app's nor_auth_err text.
        AuthStore.clearAuth()
        val wrapper = InspectionApi.checkTask(0).normalError().blockingFirst()
        assertEquals(401, wrapper.code)
        assertEquals(App.app.getString(R.string.nor_auth_err), wrapper.info)
    }

    @Test
    fun ticketsListByStatePagedAndMoveBetweenStates() {
        TestHost.login()
        // Needs seed tickets in each of states 0, 1 and 2, and the state filter must return no
        // ticket of another state.
        for (state in 0..2) {
            val tickets = InspectionApi.checkTask(state).blockingFirst().data!!
            assertTrue(tickets.isNotEmpty())
            assertTrue(tickets.all { it.state == state })
        }
        // single() fails unless each call returns exactly one ticket; different ticketNo values
        // show that the second argument moves to another ticket.
        val first = InspectionApi.checkTask(0, 1, 1).blockingFirst().data!!.single()
        val second = InspectionApi.checkTask(0, 2, 1).blockingFirst().data!!.single()
        assertNotEquals(first.ticketNo, second.ticketNo)

        val route = InspectionApi.inspectionRoute().blockingFirst().data!!.first()
        assertTrue(InspectionApi.createTaskV2("新建工单", "备注", true, "2026-12-17 08:00:00", "2026-12-18 08:00:00",
            route.routeID, listOf(1)).blockingFirst().success)
        // single with the title fails if the new ticket is missing or if the title occurs twice
        // among state 0 tickets.
        val created = InspectionApi.checkTask(0, 1, 100).blockingFirst().data!!.single { it.ticketTitle == "新建工单" }

        InspectionApi.startTask(created.ticketNo).blockingFirst()
        assertTrue(InspectionApi.checkTask(1, 1, 100).blockingFirst().data!!.any { it.ticketNo == created.ticketNo })
        InspectionApi.completeTask(created.ticketNo, null, 1200, 60000).blockingFirst()
        assertTrue(InspectionApi.checkTask(2, 1, 100).blockingFirst().data!!.any { it.ticketNo == created.ticketNo })
        // No longer finding it in state 1 shows that completion moved the ticket rather than
        // copying it.
        assertFalse(InspectionApi.checkTask(1, 1, 100).blockingFirst().data!!.any { it.ticketNo == created.ticketNo })
    }
}
