/*
 * Long-running application group that orders its members with a JobForPlacement comparator and
 * keeps a control cycle length. getComparator adapts that comparator to Appl by casting each
 * argument to ApplLongRunning. dup copies the member names and reuses the same comparator and
 * cycle length.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroupLongRunning;
import com.ibm.apc.placemap.artefacts.ApplLongRunning;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimGrup;
import com.ibm.ws.xd.placement.bizgrid.JobForPlacement;

import java.util.Comparator;

/**
 * Basic application group long running implementation
 */
public class ApplGroupLongRunningImpl extends ApplGroupAbstractImpl implements ApplGroupLongRunning {

   /**
    * serial version UID
    */
   private static final long serialVersionUID = 1135912981290538528L;

   /**
    * Inner comparator to compare appls
    */
   private final Comparator<JobForPlacement> jfpComparator;

   /**
    * Control cycle length
    */
   private final long controlCycleLength;

   /**
    * Constructor
    * 
    * @param name - application group name
    */
   public ApplGroupLongRunningImpl(PrimName<PrimGrup> name, Comparator<JobForPlacement> jfpComparator, final long controlCycleLength) {
      // The base constructor starts the group with an empty, ordered set of names.
      super(name);
      this.controlCycleLength = controlCycleLength;
      this.jfpComparator = jfpComparator;
   }

   @Override
   public ApplGroupLongRunningImpl dup() {
      return new ApplGroupLongRunningImpl(this);
   }

   private ApplGroupLongRunningImpl(ApplGroupLongRunningImpl dup) {
      super(dup);
      // The comparator object is shared with the original, not copied.
      jfpComparator = dup.jfpComparator;
      controlCycleLength = dup.getControlCycleLength();
   }

   @Override
   public Appl.ApplType getType() {
      return Appl.ApplType.LONG_RUNNING;
   }

   @Override
   public Comparator<Appl> getComparator() {
      // Each call builds a new wrapper, but every wrapper delegates to the same jfpComparator.
      return new Comparator<Appl>() {

         @Override
         public int compare(Appl o1, Appl o2) {
            // Both arguments must be ApplLongRunning (which is passed here as a JobForPlacement),
            // or the cast throws ClassCastException.
            return ApplGroupLongRunningImpl.this.jfpComparator.compare((ApplLongRunning) o1, (ApplLongRunning) o2);
         }

      };
   }

   @Override
   public long getControlCycleLength() {
      return this.controlCycleLength;
   }

   @Override
   public Comparator<JobForPlacement> getJFPComparator() {
      return this.jfpComparator;
   }
}
