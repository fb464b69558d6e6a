/*
 * Named list type for Subscribe beans, shared by the adapter and the loaders.
 */
package com.soltarix.master.subscription.model;

import java.util.ArrayList;

public class SubscribeList extends ArrayList<Subscribe> {

    private static final long serialVersionUID = 1L;
}
