package com.valrotia.app.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The shared text rules of issue 4. */
class FormatTest {
    @Test
    fun searchKeyIgnoresCaseAndAccents() {
        assertTrue("Rosca Scott".searchKey().contains("rosca".searchKey()))
        assertEquals("biceps", "Bíceps".searchKey())
        assertEquals("abdomen obliquo", "ABDÔMEN Oblíquo".searchKey())
    }

    @Test
    fun firstNumberTakesTheFirstNumberOfTheReps() {
        assertEquals(8, firstNumber("8-12"))
        assertEquals(15, firstNumber("até 15"))
        assertNull(firstNumber("AMRAP"))
    }

    @Test
    fun parseDecimalAcceptsACommaAndRejectsTheRest() {
        assertEquals(22.5, parseDecimal("22,5")!!, 0.0)
        assertEquals(80.0, parseDecimal(" 80 ")!!, 0.0)
        assertNull(parseDecimal(""))
        assertNull(parseDecimal("abc"))
        assertNull(parseDecimal("NaN"))
    }

    @Test
    fun formatWeightDropsTrailingZeros() {
        assertEquals("80", formatWeight(80.0))
        assertEquals("22.5", formatWeight(22.5))
        assertEquals("100", formatWeight(100.0))
        assertEquals("0", formatWeight(0.0))
    }

    @Test
    fun formatRestShowsTheChips() {
        assertEquals("30s", formatRest(30))
        assertEquals("1min", formatRest(60))
        assertEquals("1min30s", formatRest(90))
    }

    @Test
    fun formatClockShowsSecondsAsMinutesAndHours() {
        assertEquals("1:30", formatClock(90))
        assertEquals("0:00", formatClock(-3))
        assertEquals("1:02:05", formatClock(3725))
    }
}
