package com.draratix.android.sdk.api.data

import com.draratix.android.sdk.utility.OperationResult
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequiredInfoParserTest {

    @Test
    fun parsesEachTypeAndFailsOnAnUnknownOne() {
        val select = RequiredInfo.RequiredInfoParser.parse(
            """{"Type":"SingleSelectSet","Title":"Gender","Name":"gender",
               "Values":[{"Label":"Female","Value":"f"},{"Label":"Male","Value":"m"}]}"""
        ) as OperationResult.Success
        val info = select.value as SingleSelectInfo
        assertEquals("gender", info.name)
        assertEquals(listOf("f", "m"), info.values.map { it.value })

        val number = RequiredInfo.RequiredInfoParser.parse(
            """{"Type":"NaturalNumber","Title":"Age","Name":"age","max":99}"""
        ) as OperationResult.Success
        val age = number.value as NaturalNumberInfo
        assertEquals(0, age.min)
        assertEquals("Please enter a number between 0 and 99.", age.invalidAnswerMsg)

        assertTrue(RequiredInfo.RequiredInfoParser.parse("""{"Type":"date","Title":"t","Name":"n"}""") is OperationResult.Failure)
    }

    @Test
    fun aNoOfferBackgroundImageWithoutAnImageIsSkippedAndTheOtherKept() {
        val noOffer = NoOffer.fromJson(
            """{"title":"Nothing now","background_image":[{"image":{"url":"http://127.0.0.1/bg.png","width":1,"height":1}},{}]}"""
        )
        assertEquals(1, noOffer.backgroundImage.size)
        assertEquals("http://127.0.0.1/bg.png", noOffer.backgroundImage[0].image.url)
    }

    @Test
    fun aRequirementOfAnUnknownTypeIsAJsonError() {
        assertThrows(JSONException::class.java) { Requirement.fromJson("""{"Type":"date","Title":"t","Name":"n"}""") }
    }
}
