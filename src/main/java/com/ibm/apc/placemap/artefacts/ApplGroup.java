/*
 * Declares a named group of applications of one Appl.ApplType, holding application names, a capped
 * demand figure and an ordering for applications.
 */
package com.ibm.apc.placemap.artefacts;

import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;

public interface ApplGroup extends Serializable {
	/**
	 * Get the collection of applications in this application group.
	 * 
	 * @return the collection of application names
	 */
	public Collection<PrimName<PrimAppl>> getApplications();

	/**
	 * addAppl may throw PlaceMapException, while delAppl declares no checked exception; both
	 * report their outcome as a boolean.
	 */
	public boolean addAppl(Appl appl) throws PlaceMapException;

	public boolean delAppl(Appl appl);

	public PrimName<PrimGrup> getName();

	public Appl.ApplType getType();

	public void setCappedLDDemand(float spare);

	public float getCappedLDDemand();

	public ApplGroup dup();

	/**
	 * The comparator orders Appl objects, whereas getApplications returns only names.
	 */
	public Comparator<Appl> getComparator();
}
