package club.daltelio.baselibrary.yytacker
