/*
 * Declares the placement model: application groups, applications, containers and the instances of
 * each, added and looked up by typed names. An application is added together with its group, and
 * instances name their containing container instance. Queries such as getStackOfCntrInsts and
 * getCntrInstsAboveCntrInst answer from that containment. The map also carries configuration,
 * extant demands, collocation restrictions, a blind object and an untyped containing-map link. dup
 * and replaceContents copy or swap whole maps.
 */
package com.ibm.apc.placemap;

import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.collocation.CollocationRestrictions;
import com.ibm.apc.placemap.demand.ExtantDemands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;
import com.ibm.apc.placemap.prim.type.PrimType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface PlaceMap extends Serializable {
	public PlaceMap dup();

	public void replaceContents(PlaceMap anotherPlaceMap);

	public boolean initialConstructionIsComplete();

	public boolean forceInitialConstructionIsCompleteAgain();

	/**
	 * The logger, level, class and method describe the log record; the message and output file
	 * name describe the dump itself.
	 */
	public void dropMapDump(Logger log, Level logLevel, String clazz, String method, String msg, String outFile);

	public void yourCachesAreProbablyInvalid();

	public Date getCurrentTime();

	public Object getBlindObject();

	public void setBlindObject(Object blind);

	/**
	 * The add methods and delAppl declare the checked PlaceMapException, while delApplInst and
	 * delCntrInst declare none. Callers therefore handle failure only on those calls.
	 */
	public void addApplGroup(ApplGroup theApplGroup) throws PlaceMapException;

	/**
	 * The group is passed with the application, and groups are registered on their own through
	 * addApplGroup.
	 */
	public void addAppl(Appl theApplication, ApplGroup appgroup) throws PlaceMapException;

	public void delAppl(Appl appl) throws PlaceMapException;

	public void delApplInst(PrimInstName<PrimAppl> applInstName);

	public void delCntrInst(PrimInstName<PrimCntr> cntrInstName);

	public void addCntr(Cntr cntr) throws PlaceMapException;

	public void addCntrInst(CntrInstance cntrInst) throws PlaceMapException;

	public void addApplInst(ApplInstance applInst) throws PlaceMapException;

	public PlaceConfig getConfig();

	public ExtantDemands getExtantDemands();

	public CollocationRestrictions getCollocationRestrictions();

	public void setCollocationRestrictions(CollocationRestrictions cr);

	public int getNumAppls();

	public int getNumCntrs();

	public int getNumApplGroups();

	public int getNumCntrInsts();

	/**
	 * This count sits beside a separate list of bottom container instances returned by
	 * getCntrInstBottomList.
	 */
	public int getNumCntrInstsBottom();

	/**
	 * Each lookup takes a name typed to its kind, so a container name cannot be passed where an
	 * application or group name is expected. Instance lookups take PrimInstName instead.
	 */
	public Cntr getCntr(PrimName<PrimCntr> containerName);

	public Appl getAppl(PrimName<PrimAppl> applName);

	public ApplGroup getApplGroup(PrimName<PrimGrup> applGroupName);

	public CntrInstance getCntrInst(PrimInstName<PrimCntr> cntrInstName);

	public ApplInstance getApplInst(PrimInstName<PrimAppl> applInstName);

	public Collection<CntrInstance> getCntrInstBottomList();

	public Collection<Cntr> getCntrList();

	public Collection<Appl> getApplList();

	public Collection<ApplGroup> getApplGroupList();

	public Collection<ApplInstance> getApplInstList();

	public Collection<CntrInstance> getCntrInstList();

	/**
	 * The containing map is a plain Object that the caller sets here and reads back through
	 * getContainingMap.
	 */
	public void setContainingMap(Object o);

	public Object getContainingMap();

	/**
	 * Accepts an instance name of any prim type and always answers with a container instance name.
	 */
	public PrimInstName<PrimCntr> getBottomCntrInstance(PrimInstName<? extends PrimType> thePrimName);

	public boolean isInMaintenanceMode(PrimInstName<? extends PrimType> thePrimInst);

	public boolean isIgnored(PrimInstName<PrimCntr> cntrInstName);

	/**
	 * Returns an ordered List of container instance names, while the other queries here return a
	 * Collection or a Map.
	 */
	public List<PrimInstName<PrimCntr>> getStackOfCntrInsts(PrimInstName<? extends PrimType> primName);

	public Collection<PrimInstName<PrimAppl>> getApplInsts(PrimName<PrimAppl> applName);

	public Collection<PrimInstName<PrimCntr>> getCntrInsts(PrimName<PrimCntr> cntrName);

	/**
	 * Groups the result by application name; the two-argument overload below narrows it to the
	 * collection for a single application name.
	 */
	public Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> getApplInstNamesInCntrInstName(PrimInstName<PrimCntr> cntrInstName);

	public Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> getCntrInstNamesInCntrInstName(PrimInstName<PrimCntr> cntrInstName);

	public Collection<PrimInstName<PrimAppl>> getApplInstNamesInCntrInstName(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimAppl> applName);

	public Collection<PrimInstName<PrimCntr>> getCntrInstNamesInCntrInstName(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimCntr> cntrName);

	/**
	 * The above and connected queries each come in two forms: one returns all names, the other
	 * only instances of a single named application or container.
	 */
	public Collection<PrimInstName<PrimCntr>> getCntrInstsAboveCntrInst(PrimInstName<PrimCntr> cntrInstName);

	public Collection<PrimInstName<PrimAppl>> getApplInstsAboveCntrInst(PrimInstName<PrimCntr> cntrInstName);

	public Collection<PrimInstName<PrimCntr>> getCntrInstsConnectedToCntrInst(PrimInstName<PrimCntr> cntrInstName);

	public Collection<PrimInstName<PrimAppl>> getApplInstsAboveCntrInst(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimAppl> applName);

	public Collection<PrimInstName<PrimCntr>> getCntrInstsAboveCntrInst(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimCntr> cntrName);

	public Collection<PrimInstName<PrimCntr>> getCntrInstsConnectedToCntrInst(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimCntr> cntrName);
}
