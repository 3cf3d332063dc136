/*
 * Holds a profile's numeric id and its name, with no behavior.
 */
package com.ixrotra.lys.object;

public class Profile {

	public int id;
	public String nom;

	public Profile()
	{
		//default
	}
	
	public Profile(int id, String nom) {
		this.id = id;
		this.nom = nom;
	}

	
}
