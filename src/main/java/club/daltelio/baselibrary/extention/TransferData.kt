package club.daltelio.baselibrary.extention
