/*
 * Opens the physical and PPP detail screens for a logged-in user, using product ids the stub
 * server knows. Each test waits for the loaded name, checks the fields, then checks the buy or
 * appointment dialog and the toast of the collect button. The stub keeps favorites in memory for
 * the whole JVM, so the collect results depend on what earlier clicks and the seed data left
 * there.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selvator.activity.PPPDetail;
import com.selvator.activity.PhysicalProductDet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Product details, buy/appointment dialog, the collect toggle. */
public class ProductDetailsTest extends AppTest {

	@Test
	public void physicalProductDetailsBuyAndCollectOnce() {
		login();
		PhysicalProductDet det = start(PhysicalProductDet.class, new Intent().putExtra("productId", "116"));
		waitFor(() -> text(det, R.id.apd_name).equals("实物商品16"));
		assertEquals("￥8500元", text(det, R.id.apd_price));
		assertEquals("5%", text(det, R.id.apd_yongjin));
		click(det, R.id.apd_buy);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.aps_succeed_buy).isShown());
		// Toasts are cleared before each click so the next toast() can only come from that click.
		ShadowToast.reset();
		click(det, R.id.apd_collect);
		assertEquals(det.getString(R.string.collect_succeed), toast());
		ShadowToast.reset();
		// A second click on a product already collected in this run expects the plain collect
		// string instead of collect_succeed.
		click(det, R.id.apd_collect);
		assertEquals(det.getString(R.string.collect), toast());
	}

	@Test
	public void pppDetailsAppointmentAndAlreadyCollected() {
		login();
		PPPDetail det = start(PPPDetail.class, new Intent().putExtra("productId", "201"));
		waitFor(() -> text(det, R.id.tv_name).equals("PPP项目01"));
		assertEquals("PPP2016001", text(det, R.id.tv_productCode));
		assertEquals("2016-07-01-2017-06-30", text(det, R.id.tv_incomedate));
		click(det, R.id.bt_appointment);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).isShown());
		ShadowToast.reset();
		// Nothing in this test collects product 201 first, so the plain collect string appears
		// only if it was a favorite before the test, as the test name says.
		click(det, R.id.iv_collect);
		assertEquals(det.getString(R.string.collect), toast());
	}
}
