/*
 * Plain ArrayList of DetailPic that adds no members of its own.
 */
package model.list

import app.detail2.DetailPic

class ItemList : ArrayList<DetailPic>()
