package club.daltelio.baselibrary.view
