package com.zenrevio.games.kidsmemo;

import junit.framework.Assert;
import junit.framework.TestCase;

public class GlobalsTest extends TestCase 
{
	public void testGetRandomIntBetween() throws Exception 
	{
		for (int i = 0; i < 99999; ++i)
		{
			int actual = Globals.getRandomIntBetween(1, 10);
			Assert.assertTrue (1 <= actual && actual <= 10); // we use >= and <= here, as we want to include the edges
		}
	} 
}
