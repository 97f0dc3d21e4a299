/*
 * Selects this category in the view model by its categoryId when invoked.
 */
package com.syveria.ui.movies

import com.syveria.data.model.Category

internal class SelectCategoryAction(

    private val vm: MoviesViewModel,
    private val cat: Category,
) : () -> Unit {
    override fun invoke() = vm.selectCategory(cat.categoryId)

}
