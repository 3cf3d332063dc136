package com.ixrotra.lys.activity;

import com.ixrotra.lys.R;
import com.ixrotra.lys.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	@Before
	public void setUp() {
		TestSupport.initApp();
	}

	@Test
	public void loginFormAsksForEachEmptyField() {
		Connexion2Activity a = Robolectric.buildActivity(Connexion2Activity.class).setup().get();
		a.findViewById(R.id.editText2).performClick();
		a.connectMe(null);
		assertTrue(TestSupport.shows(a, "Veuillez spécifier votre nom d'utilisateur"));
	}
}
