// Stand-in for the maker's ad SDK: one ad in a module's answer.
package com.cs.bd.ad.bean;

public class AdInfoBean {
}
