/*
 * Collects View objects and derives their names. The list is either supplied by the caller or
 * created on the first add. getViewNameList maps each view to its plain or schema-qualified name,
 * and getCommaSepViewNames joins that result with commas.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/* VIEW HOLDER */
public class ViewList
{
    
    /*-----------------------------------------------------------------------
     * CLASS VARIABLES
     *-----------------------------------------------------------------------*/
    private ArrayList<View> list = null;
    
    /*-----------------------------------------------------------------------
     * CONSTRUCTOR
     *-----------------------------------------------------------------------*/
    public ViewList()
    {

    }
    
    public ViewList(ArrayList list)
    {
        // Keeps the caller's list itself, not a copy, so changes made through either reference
        // affect both.
        this.list=list;   
    }
    
    /*-----------------------------------------------------------------------
     * CLASS FUNCTIONS
     *-----------------------------------------------------------------------*/    
    public void add(View view)
    {
        if(list==null)
            list = new ArrayList<View>();
        
        list.add(view);
    }
    
    public boolean isEmpty()
    {
        return (list == null || list.isEmpty());
    }
    
    public int size()
    {
        return (list != null? list.size() : 0); 
    }
    
    public View get(int index)
    {
        // Has no null guard, so a list must exist and index must lie in 0..size()-1.
        return list.get(index);
    }
    
    public final List getList()
    {
        return list;
    }
    
    /*-----------------------------------------------------------------------
    *  GET THE LIST OF VIEW NAMES
    *------------------------------------------------------------------------*/
   public Optional<List<String>> getViewNameList(boolean schemaQualified){


       // A missing list gives an empty Optional, while an existing empty list gives a present,
       // empty name list.
       return Optional.ofNullable(list)
               .map(vList -> vList.stream()
                       .map(view -> schemaQualified ? view.getFullName() : view.getName())
                       .collect(Collectors.toList()));
   }
   
   /*-----------------------------------------------------------------------
    *  GET THE COMMA SEPARATED STRING OF VIEW NAMES
    *------------------------------------------------------------------------*/
   public String getCommaSepViewNames(boolean schemaQualified){

       Optional<List<String>> viewNameList = getViewNameList(schemaQualified);
       // For views a and b this returns "a,b". An empty list gives "" and a missing list gives
       // null.
       if(viewNameList != null && viewNameList.isPresent()){
           return String.join(",", viewNameList.get());
       }else{
           return null;
       }
   }
    
}
