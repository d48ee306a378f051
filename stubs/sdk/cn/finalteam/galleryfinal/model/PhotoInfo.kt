// Stand-in for GalleryFinal's PhotoInfo (not served): the path of a picked or taken picture.
package cn.finalteam.galleryfinal.model

class PhotoInfo(val photoPath: String)
