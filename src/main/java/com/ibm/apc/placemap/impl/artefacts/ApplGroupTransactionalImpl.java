/*
 * Application group whose type is TRANSACTIONAL and whose applications are ordered by name with
 * one shared, stateless comparator. All other state and behaviour come from ApplGroupAbstractImpl;
 * dup() copies through the private copy constructor, which adds nothing beyond the superclass
 * copy.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroupTransactional;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Basic application group transactional implementation
 */
public class ApplGroupTransactionalImpl extends ApplGroupAbstractImpl implements ApplGroupTransactional {

   /**
    * serial version UID
    */
   private static final long serialVersionUID = 2135461091291878528L;

   /**
    * Orders applications by the natural order of their names; it is Serializable so it can be
    * serialized with whatever holds it.
    */
   private static class AGTransComparator implements Comparator<Appl>, Serializable {
      private static final long serialVersionUID = 918509756241979086L;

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
   public ApplGroupTransactionalImpl(PrimName<PrimGrup> name) {
      super(name);
   }

   /**
    * Copies only what the superclass copy constructor copies, as this class adds no fields of its
    * own.
    */
   private ApplGroupTransactionalImpl(ApplGroupTransactionalImpl dup) {
      super(dup);
   }

   @Override
   public ApplGroupTransactionalImpl dup() {
      return new ApplGroupTransactionalImpl(this);
   }

   public Appl.ApplType getType() {
      return Appl.ApplType.TRANSACTIONAL;
   }

   @Override
   public Comparator<Appl> getComparator() {
      return TCOMP;
   }
}
