package com.zenrevio.games.kidsmemo;

import junit.framework.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest 
{
	@Test
	public void testGetRandomIntBetween() throws Exception 
	{
		// Only the range is checked. A generator that never returns 1 or 10 also passes.
		for (int i = 0; i < 99999; ++i)
		{
			int actual = Globals.getRandomIntBetween(1, 10);
			Assert.assertTrue (1 <= actual && actual <= 10); // we use >= and <= here, as we want to include the edges
		}
	} 
}
