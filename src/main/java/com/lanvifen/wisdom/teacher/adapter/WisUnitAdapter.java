/*
 * A BaseQuickAdapter list adapter whose rows are textbook units (UnitEntity), each bound through a
 * BaseViewHolder in convert.
 */
package com.lanvifen.wisdom.teacher.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvifen.wisdom.teacher.entity.main.UnitEntity;

public class WisUnitAdapter extends BaseQuickAdapter<UnitEntity,BaseViewHolder> {

    /**
     * Protected, so only subclasses or classes in this package can create it.
     */
    protected WisUnitAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, UnitEntity item) {

    }
}
