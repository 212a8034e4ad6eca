/*
 * Adds a rating value and a rating count, both shown by the rated adapter.
 */
package it.mivatra.nlacttionbarsherlockhelper.core.adapter;

public interface NLListFragmentItemRated extends NLListFragmentItem{

	float getRate();	
	int getCountOfRate();
}
