/*
 * Response type for collect uploads that adds nothing to BaseRsp.
 */
package com.smart.base.log.upload.collect;

import com.smart.base.log.upload.BaseRsp;

public class CollectRsp extends BaseRsp {

}
