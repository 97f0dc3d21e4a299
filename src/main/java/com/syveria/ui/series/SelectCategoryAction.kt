/*
 * Callback that selects a category in the view model by its categoryId.
 */
package com.syveria.ui.series

import com.syveria.data.model.Category

internal class SelectCategoryAction(private val vm: SeriesViewModel, private val category: Category) : Function0<Unit> {
    override fun invoke() = vm.selectCategory(category.categoryId)
}
