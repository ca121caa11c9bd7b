/*
 * Tests the cart database helpers directly: saving, listing, updating and deleting lines, and the
 * two limits on what the cart accepts. line() builds a bean with the given id and count, a name
 * built from the id, a fixed price and a code built from the id. Each test writes lines and then
 * reads them back through the search methods.
 */
package com.caldadex.activity.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

	private static ShoppingCarBean line(String id, int count) {
		return new ShoppingCarBean(id, count, "笔记本" + id, "12.50", "HH" + id, "", "", "");
	}

	@Test
	public void theCartKeepsUpdatesAndDeletesItsLines() {
		assertTrue(DataBase.saveShoppingCar(line("11", 2)));
		assertTrue(DataBase.saveShoppingCar(line("12", 3)));
		List<ShoppingCarBean> all = DataBase.searchShoppingCarAll("");
		assertEquals(2, all.size());
		assertEquals("笔记本11", all.get(0).getObjectName());
		assertEquals(2, all.get(0).getCount());

		// updateProductById returns the number of rows changed, which is 1 for an existing id.
		assertEquals(1, DataBase.updateProductById("12", 7));
		assertEquals(7, DataBase.searchShoppingCarBean("12").get(0).getCount());
		DataBase.deleteProductById("11");
		assertEquals(1, DataBase.searchShoppingCarAll("").size());
		assertEquals("12", DataBase.searchShoppingCarAll("").get(0).getObjectId());
	}

	@Test
	public void theCartLimitsAKindToTwentyPiecesAndTheCartToTwentyKinds() {
		// isAdd is true at 19 pieces and false at 20. Twenty distinct ids then fill the cart, so
		// the twenty-first save returns false and the count stays at 20.
		assertTrue(DataBase.saveShoppingCar(line("1", 19)));
		assertTrue(DataBase.isAdd("1"));
		DataBase.updateProductById("1", 20);
		assertFalse(DataBase.isAdd("1"));
		for (int i = 2; i <= 20; i++) {
			assertTrue(DataBase.saveShoppingCar(line(String.valueOf(i), 1)));
		}
		assertFalse(DataBase.saveShoppingCar(line("21", 1)));
		assertEquals(20, DataBase.searchShoppingCarAll("").size());
	}
}
