/*
 * Application group that adds a settable suggested delta to the state of ApplGroupAbstractImpl,
 * reports its type as TRANSACTIONAL and orders applications by name with one shared comparator.
 * dup() copies it, delta included, through the private copy constructor.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroupTransactional;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Basic application group blackBox implementation
 */
public class ApplGroupBlackBoxImpl extends ApplGroupAbstractImpl implements ApplGroupTransactional {

   /**
    * serial version UID
    */
   private static final long serialVersionUID = 2135672991290578528L;

   /**
    * Compares by the names' own compareTo; it is Serializable so that a serialized holder of this
    * comparator can be written out with it.
    */
   private static class AGTransComparator implements Comparator<Appl>, Serializable {
      private static final long serialVersionUID = -4477627488478736575L;

      @Override
      public int compare(Appl o1, Appl o2) {
         return o1.getName().compareTo(o2.getName());
      }
   }

   /**
    * Transactional app group comparator
    */
   private final static Comparator<Appl> TCOMP = new AGTransComparator();

   /**
    * constructor
    *
    * @param name the application group name
    */
   public ApplGroupBlackBoxImpl(PrimName<PrimGrup> name) {
      super(name);
   }

   private ApplGroupBlackBoxImpl(ApplGroupBlackBoxImpl dup) {
      super(dup);
      // This runs after the field initializer, so the copy ends up with dup's delta rather than
      // the -Float.MAX_VALUE default.
      setSuggestedDelta(dup.getSuggestedDelta());
   }

   // The delta suggested for this application group.
   private float suggestedDelta = -Float.MAX_VALUE;

   /**
    * Until this is called, the delta stays at -Float.MAX_VALUE, the most negative finite float.
    */
   public void setSuggestedDelta(float delta) {
      this.suggestedDelta = delta;
   }

   public float getSuggestedDelta() {
      return this.suggestedDelta;
   }

   @Override
   public ApplGroupBlackBoxImpl dup() {
      return new ApplGroupBlackBoxImpl(this);
   }

   public Appl.ApplType getType() {
      return Appl.ApplType.TRANSACTIONAL;
   }

   @Override
   public Comparator<Appl> getComparator() {
      return TCOMP;
   }
}
