/*
 * Static filters that keep only the product categories whose numberOfProducts is above zero, in
 * one variant for arrays and one for lists. Each filter first counts the matching entries. When
 * all of them match, it returns the input itself rather than a copy, so callers may get back the
 * very array or list they passed. Otherwise a new container holds the matches in their original
 * order, and null or empty input is returned as is.
 */
package it.mivatra.neagestapp.core.model.product;

import java.util.LinkedList;
import java.util.List;

public class NeaGestProductCategories {

    /**
     * Rientra un array di categorie che hanno prodotti assegnati (numberOfProducts>0)
     */
    public static NeaGestProductCategory[] getCategoriesWithProduct(NeaGestProductCategory[] productCategories){
        // The count is taken first so that the new array can be sized exactly, e.g. 5 categories
        // with counts 3, 0, 2, 0, 1 give len 3 and an array of 3.
        if(productCategories==null || productCategories.length==0)
            return productCategories;
        // devo controllare che tra queste ci siano almeno un certo elemento
        int len = getCountCategoriesWithProduct(productCategories);
        if(productCategories.length==len) {
            return productCategories;
        }
        NeaGestProductCategory[] newProductCategories = new NeaGestProductCategory[len];
        // j advances only on a match, packing the kept categories at the front in input order.
        for(int i=0, j=0; i<productCategories.length; i++){
            if(productCategories[i].numberOfProducts>0) {
                newProductCategories[j] = productCategories[i];
                j++;
            }
        }
        return newProductCategories;
    }

    public static int getCountCategoriesWithProduct(NeaGestProductCategory[] productCategories){
        if(productCategories==null || productCategories.length==0)
            return 0;
        int len = 0;
        for(int i=0; i<productCategories.length; i++){
            if(productCategories[i].numberOfProducts>0)
                len++;
        }
        return len;
    }


    public static List<NeaGestProductCategory> getCategoriesWithProduct(List<NeaGestProductCategory> productCategories){
        // Follows the same rules as the array version, but the filtered result is a new
        // LinkedList.
        if(productCategories==null || productCategories.size()==0)
            return productCategories;
        // devo controllare che tra queste ci siano almeno un certo elemento
        int len = getCountCategoriesWithProduct(productCategories);
        if(productCategories.size()==len) {
            return productCategories;
        }
        // ricostruisco la lista senza le cose vuote
        List<NeaGestProductCategory> newProductCategories = new LinkedList<NeaGestProductCategory>();
        for(int i=0; i<productCategories.size(); i++){
            if(productCategories.get(i).numberOfProducts>0) {
                newProductCategories.add(productCategories.get(i));
            }
        }
        return newProductCategories;
    }

    public static int getCountCategoriesWithProduct(List<NeaGestProductCategory> productCategories){
        if(productCategories==null || productCategories.size()==0)
            return 0;
        int len = 0;
        for(int i=0; i<productCategories.size(); i++){
            if(productCategories.get(i).numberOfProducts>0)
                len++;
        }
        return len;
    }
}
